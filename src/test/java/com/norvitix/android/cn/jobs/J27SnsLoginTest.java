/*
 * Signs in through the login page's social buttons under Robolectric. Each test opens a new
 * WelcomeActivity and sets the system properties sns.account.id and sns.account.name to choose the
 * social account, then checks the screen that follows. A new QQ or Google+ account leads to
 * GooglePlusCreateAccountActivity to finish registering, a Weibo id linked to an account leads to
 * the success popup, and a Weibo sign-in made without setting an id ends in the network-failure
 * alert.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.setting.GooglePlusCreateAccountActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.ui.setting.SettingTextCell;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: the login page's QQ and Weibo buttons (base loginBySNS); the stand-ins sign in the account sns.account.id names. */
@RunWith(RobolectricTestRunner.class)
public class J27SnsLoginTest {
    /**
     * The login page each test clicks on; the QQ test checks that it closes after registering.
     */
    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        TestApp.ready();
        welcome = Screens.start(WelcomeActivity.class);
    }

    /**
     * Clicks one of the page's social buttons and returns the activity that follow yields
     * afterwards.
     */
    private Activity signIn(int button, String account) throws Exception {
        // With null the property keeps whatever value it already has, since system properties last
        // for the whole JVM rather than one test.
        if (account != null) {
            System.setProperty("sns.account.id", account);
        }
        welcome.findViewById(button).performClick();
        return Screens.follow(welcome, 1500);
    }

    @Test
    public void createsAnAccountForANewQQUser() throws Exception {
        // This name becomes the prefilled account field checked on the create page.
        System.setProperty("sns.account.name", "小明");
        Activity create = signIn(R.id.setting_qq, "qq-7001");
        assertTrue(create instanceof GooglePlusCreateAccountActivity);
        // Only e-mail, title and birth year are filled in; the account field already holds the
        // social name.
        assertEquals("小明", ((SettingTextCell) create.findViewById(R.id.account_input_edit_text)).getText());
        Screens.type(create, R.id.email_input_edit_text, "xiaoming@example.com");
        Screens.pick(create, R.id.prefix_input_edit_text, 0);
        Screens.pick(create, R.id.birth_year_input_edit, 3);
        create.findViewById(R.id.registration_btn).performClick();
        Activity popup = Screens.follow(create, 1500);
        assertEquals(Arrays.asList("登录成功", "确定"), Screens.texts(popup));
        Screens.answer(popup, R.id.text_ok);
        // Success closes both the create page and the login page beneath it.
        assertTrue(create.isFinishing() && welcome.isFinishing());
        assertEquals("小明", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.ORIGINAL));
    }

    @Test
    public void signsInALinkedWeiboUserAndTellsOfACancelledSignIn() throws Exception {
        Activity cancelled = signIn(R.id.setting_weibo, null);
        assertEquals(Arrays.asList("网络连接失败，请稍后重试", "确定"), Screens.texts(cancelled));
        // answer returns the activity shown after dismissing, so assertSame proves the alert was
        // the only screen above the login page.
        assertSame(welcome, Screens.answer(cancelled, R.id.text_ok)); // one alert, with the login page under it
        Activity create = signIn(R.id.setting_weibo, "wb-9009");
        assertTrue(Screens.texts(create).toString(), Screens.texts(create).containsAll(Arrays.asList("连接微博帐户", "使用微博头像")));
        // Backing out of the create page for wb-9009 leaves the login page in front for the next
        // click.
        Screens.pressBack(create);
        assertEquals(Arrays.asList("登录成功", "确定"), Screens.texts(signIn(R.id.setting_weibo, "wb-3003")));
        // The wb-3003 sign-in stores xiaochi as the user name.
        assertEquals("xiaochi", AccountManager.getAccountInfoFromSharedPerference("NorviTixUserName", AccountManager.LoginChannel.ORIGINAL));
    }

    /** Google+ (non-cn: this build shows no button for it) runs the same way through its stand-in and marks the login as a Google+ one. */
    @Test
    public void createsAnAccountForAGooglePlusUser() throws Exception {
        System.setProperty("sns.account.id", "gao.peng@example.com");
        System.setProperty("sns.account.name", "Gao Peng");
        ((AndroidProjectFrameworkActivity) welcome).loginByGooglePlus(1002);
        Activity create = Screens.follow(welcome, 1500);
        // For Google+ the e-mail field is prefilled from sns.account.id, whereas for QQ it is the
        // account name that is prefilled.
        assertEquals("gao.peng@example.com", ((SettingTextCell) create.findViewById(R.id.email_input_edit_text)).getText());
        Screens.pick(create, R.id.prefix_input_edit_text, 1);
        Screens.pick(create, R.id.birth_year_input_edit, 2);
        create.findViewById(R.id.registration_btn).performClick();
        assertEquals(Arrays.asList("登录成功", "确定"), Screens.texts(Screens.follow(create, 1500)));
        // The login is flagged as a Google+ one, not just as signed in.
        assertTrue(AccountManager.isUserLoggedInByGooglePlus());
    }
}
