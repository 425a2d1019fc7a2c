/*
 * Drives the account screens under Robolectric. Each test signs in through TestApp.login or
 * through WelcomeActivity's own form, clicks views by id, and checks the texts, popups and stored
 * account values that result. Sign-out is checked two ways: by the settings page's labels and by
 * AccountManager.logined. The sign-on file on external storage is read back and decrypted with the
 * device's ANDROID_ID. The register tests fill the form one field at a time, so the order of the
 * typed fields matters.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.setting.ForgotPwActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.SimpleCrypto;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: sign in, register, forgotten password and sign out, on the login page (WelcomeActivity) and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class J25AccountTest {
    /**
     * Application context, used here only to reach the content resolver for ANDROID_ID and to pass
     * to checkSSOStatus.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.ready();
    }

    @Test
    public void signsInAndOutOnTheSettingsPage() throws Exception {
        // Signing in before the page opens makes the page's second text the user name rather than
        // the not-signed-in label.
        TestApp.login("diner", "diner123");
        Activity settings = Screens.follow(Screens.start(SettingsActivity.class), 500);
        // Only the first three texts are compared, so rows further down the page don't affect this
        // check.
        assertEquals(Arrays.asList("设定", "diner", "登出"), Screens.texts(settings).subList(0, 3));
        settings.findViewById(R.id.logout_btn).performClick();
        // The result of follow is not kept; the same settings page is read again below, so logout
        // must update that page in place.
        Screens.follow(settings, 1000);
        // Index 1 is the row that showed the user name; after logout it must read as not signed
        // in.
        assertEquals("尚未登录", Screens.texts(settings).get(1));
        assertFalse(AccountManager.logined());
    }

    /** The sign-on file (InteractionHelper.storeSSO) holds the login reply encrypted with the device id; signing out removes it. */
    @Test
    public void keepsTheSignOnFileWhileSignedIn() throws Exception {
        // Signing in is what writes the sign-on file read below.
        TestApp.login("gourmet", "gourmet123");
        File sos = new File(Environment.getExternalStorageDirectory(), "NorviTix/sos");
        // The file is read whole as UTF-8 text and handed to decrypt as one sealed string.
        String sealed = new String(Files.readAllBytes(sos.toPath()), "UTF-8");
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The decrypted text is the login reply as JSON, and the token sits at
        // Root.Data[0].Auth.Token, so a change in that shape breaks this path.
        JSONObject auth = new JSONObject(SimpleCrypto.decrypt(deviceId, sealed)).getJSONObject("Root").getJSONArray("Data")
                .getJSONObject(0).getJSONObject("Auth");
        // The token in the file must equal the one AccountManager keeps for the ORIGINAL channel.
        assertEquals(AccountManager.getAccountInfoFromSharedPerference("NorviTixUserToken", AccountManager.LoginChannel.ORIGINAL),
                auth.getString("Token"));
        assertTrue(InteractionHelper.checkSSOStatus(app));
        // A key that differs by one appended character must fail. Either BadPaddingException or
        // IllegalArgumentException passes, while a decrypt that succeeds reaches the
        // AssertionError.
        try {
            SimpleCrypto.decrypt(deviceId + "x", sealed);
            throw new AssertionError("decrypted with another device's id");
        } catch (javax.crypto.BadPaddingException | IllegalArgumentException expected) {
        }
        Activity settings = Screens.start(SettingsActivity.class);
        settings.findViewById(R.id.logout_btn).performClick();
        Screens.follow(settings, 1000);
        // Sign-out must delete the file itself, not just its contents.
        assertFalse(sos.exists());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        Activity page = Screens.start(WelcomeActivity.class);
        // With both fields empty, one press shows both warnings together.
        page.findViewById(R.id.submit_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.username_warning_textview).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pw_waring_textview).getVisibility());
        ((EditText) page.findViewById(R.id.username_edittext)).setText("diner");
        ((EditText) page.findViewById(R.id.pw_edittext)).setText("diner321");
        // diner exists but diner321 is not its password, so the first text returned is the
        // wrong-credentials message.
        assertEquals("用户名或密码不正确", Screens.ok(page, R.id.submit_btn).get(0));
        // A refused login must leave no session behind.
        assertFalse(AccountManager.logined());
    }

    @Test
    public void registersANewAccountThatThenSignsIn() throws Exception {
        Activity page = Screens.start(WelcomeActivity.class);
        page.findViewById(R.id.sign_up).performClick();
        Screens.type(page, R.id.register_view_email, "meimei@example.com");
        Screens.pick(page, R.id.register_view_prefix, 1);
        Screens.type(page, R.id.register_view_username, "meimei");
        Screens.type(page, R.id.register_view_fullname, "韩梅梅");
        Screens.type(page, R.id.register_view_pw, "meimei123");
        Screens.pick(page, R.id.register_view_yr_of_birth, 2);
        // Success shows its message and closes the login page.
        assertEquals("注册成功", Screens.ok(page, R.id.register_view_reg_btn).get(0));
        assertTrue(page.isFinishing());
        // The new account must sign in with the password just chosen, and the e-mail stored for it
        // is the one typed in the form.
        TestApp.login("meimei", "meimei123");
        assertEquals("meimei@example.com", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserEmail", AccountManager.LoginChannel.ORIGINAL));
    }

    /** RegisterView checks its fields in order and shows the first fault; the server refuses a taken user name. */
    @Test
    public void registerFormChecksEachFieldInTurn() throws Exception {
        Activity page = Screens.start(WelcomeActivity.class);
        page.findViewById(R.id.sign_up).performClick();
        // Each press reports only the first failing field, so every step fixes one field and the
        // next message names the field after it.
        int send = R.id.register_view_reg_btn;
        assertEquals("请输入电邮地址", Screens.ok(page, send).get(0));
        Screens.type(page, R.id.register_view_email, "other.example.com");
        assertEquals("电邮地址格式不正确", Screens.ok(page, send).get(0));
        Screens.type(page, R.id.register_view_email, "other@example.com");
        assertEquals("请选择称谓", Screens.ok(page, send).get(0));
        Screens.pick(page, R.id.register_view_prefix, 0);
        assertEquals("请输入用户名", Screens.ok(page, send).get(0));
        // Four characters is within the 2 to 18 range, but an all-digit name still fails.
        Screens.type(page, R.id.register_view_username, "2013");
        assertEquals("用户名须为2至18个字符，且不可只有数字", Screens.ok(page, send).get(0));
        // diner passes the local checks but is already taken; that is only reported by the server
        // once every other field is valid.
        Screens.type(page, R.id.register_view_username, "diner");
        assertEquals("请输入姓名", Screens.ok(page, send).get(0));
        Screens.type(page, R.id.register_view_fullname, "李雷");
        assertEquals("请输入密码", Screens.ok(page, send).get(0));
        // Five characters is one short of the six-character minimum; 123456 passes.
        Screens.type(page, R.id.register_view_pw, "12345");
        assertEquals("密码须为6至20个字符", Screens.ok(page, send).get(0));
        Screens.type(page, R.id.register_view_pw, "123456");
        assertEquals("请选择出生年份", Screens.ok(page, send).get(0));
        Screens.pick(page, R.id.register_view_yr_of_birth, 1);
        assertEquals("此用户名已被使用", Screens.ok(page, send).get(0));
    }

    @Test
    public void mailsAPasswordResetToTheAccountsAddress() throws Exception {
        Activity page = Screens.start(WelcomeActivity.class);
        page.findViewById(R.id.pw_lost_textview).performClick();
        Activity forgot = Screens.follow(page, 300);
        assertTrue(forgot instanceof ForgotPwActivity);
        // Submitting an empty field shows the inline warning.
        forgot.findViewById(R.id.forget_pw_submit_btn).performClick();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.input_warning_text).getVisibility());
        ((EditText) forgot.findViewById(R.id.setting_ico_input_id)).setText("nobody");
        assertEquals("找不到使用此电邮地址或用户名的帐户", Screens.ok(forgot, R.id.forget_pw_submit_btn).get(0));
        ((EditText) forgot.findViewById(R.id.setting_ico_input_id)).setText("diner");
        // A known user name gets the reply naming its e-mail, masked after the first letter as
        // d***@example.com; success then closes the page.
        assertEquals("重设密码的方法已发送到 d***@example.com。", Screens.ok(forgot, R.id.forget_pw_submit_btn).get(0));
        assertTrue(forgot.isFinishing());
    }
}
