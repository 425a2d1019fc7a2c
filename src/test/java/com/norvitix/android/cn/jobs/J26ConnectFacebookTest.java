package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.setting.ConnectFacebookCreateAccountActivity;
import com.norvitix.android.cn.activity.setting.ConnectFacebookMapExistActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.manager.AccountManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * J26: connect Facebook from the login page. This cn build hides the page's Facebook button (SigninView wires it
 * outside cn only), so the test calls what the button calls, WelcomeActivity.tryLoginFb; the Facebook stand-in
 * signs in the account sns.account.id names.
 */
@RunWith(RobolectricTestRunner.class)
public class J26ConnectFacebookTest {
    @Before
    public void setUp() throws Exception {
        TestApp.ready();
    }

    private WelcomeActivity welcome;

    /** The login page's Facebook sign-in as the given account, up to the screen or popup the app answers with. */
    private Activity connect(String account) throws Exception {
        // One Facebook service serves the JVM: login pages opened before would still hear its callbacks.
        ReflectionHelpers.setStaticField(FacebookService30Impl.class, "instance", null);
        System.setProperty("sns.account.id", account);
        welcome = (WelcomeActivity) Screens.start(WelcomeActivity.class);
        welcome.tryLoginFb();
        return Screens.follow(welcome, 1500);
    }

    @Test
    public void createsAnAccountForANewFacebookUser() throws Exception {
        System.setProperty("sns.account.name", "Chen Xin");
        Activity create = connect("chen.xin@example.com");
        assertTrue(create instanceof ConnectFacebookCreateAccountActivity);
        Screens.type(create, R.id.connect_facebook_username_field, "chenxin");
        Screens.type(create, R.id.connect_facebook_password_field, "chenxin88");
        Screens.pick(create, R.id.connect_facebook_dob, 2);
        create.findViewById(R.id.connect_facebook_registration_button).performClick();
        Activity popup = Screens.follow(create, 1500);
        assertEquals(Arrays.asList("注册成功，你的Facebook帐户已连接", "确定"), Screens.texts(popup));
        Screens.answer(popup, R.id.text_ok);
        Activity settings = Screens.follow(create, 1500);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(Screens.texts(settings).contains("chenxin"));
    }

    /** The server's check (or.auth.user.gettokenwithfacebook), read by getCheckFBAccountResultFromJSONString, decides each case. */
    @Test
    public void answersEachFacebookCase() throws Exception {
        // Case 2: the Facebook e-mail is an unlinked account's: a notice, then the account's own password links them.
        Activity notice = connect("xiaochi@example.com");
        assertEquals(Arrays.asList("此Facebook帐户已连接到另一个帐户，请先登出再连接", "确定"), Screens.texts(notice));
        Screens.answer(notice, R.id.text_ok);
        Activity map = Screens.follow(welcome, 500);
        assertTrue(map instanceof ConnectFacebookMapExistActivity);
        assertEquals("xiaochi@example.com", ((EditText) map.findViewById(R.id.EditText_account)).getText().toString());
        ((EditText) map.findViewById(R.id.EditText_password)).setText("xiaochi123");
        map.findViewById(R.id.btn_login).performClick();
        Activity linked = Screens.follow(map, 1500);
        assertEquals(Arrays.asList("已成功连接Facebook帐户", "确定"), Screens.texts(linked));
        Screens.answer(linked, R.id.text_ok);
        assertTrue(Screens.follow(map, 300) instanceof SettingsActivity);

        // Case 5.1: the Facebook account is linked to the account signed in.
        Activity signedIn = connect("xiaochi@example.com");
        assertEquals(Arrays.asList("已登录", "确定"), Screens.texts(signedIn));
        Screens.answer(signedIn, R.id.text_ok);
        assertTrue(Screens.follow(welcome, 300) instanceof SettingsActivity);
        assertEquals("xiaochi", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.ORIGINAL));

        // Case 5.2: another account is signed in: the popup asks to move the link.
        TestApp.login("diner", "diner123");
        assertEquals(Arrays.asList("此Facebook帐户已连接到用户xiaochi，要改为连接到你现在的帐户吗？", "确定", "取消"),
                Screens.texts(connect("xiaochi@example.com")));

        // Case 4: signed in, with a Facebook account nobody has: link it to the signed-in account.
        assertTrue(connect("nobody.yet@example.com") instanceof ConnectFacebookMapExistActivity);
    }
}
