/*
 * Drives the app's start from the launcher under Robolectric and checks where it ends. The
 * outcomes checked are the home page with its icon titles, a maintenance prompt whose OK finishes
 * the splash, a required-update prompt whose button opens the store page, and a fresh API token
 * after the server forgot the old one. Each scenario is picked by a system property that is set
 * after TestApp.ready() and before the launch or screen start. The last test skips the screens and
 * feeds SettingManager version-check objects to trace when an update is offered again.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.city.CitySelection;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.ui.index.IndexIconView;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J0: the start from the launcher (API token, version check, maintenance) and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class J00StartTest {
    /**
     * Robolectric's application, used here only to read string resources for comparison.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withACityChosenTheStartEndsOnTheHomePageWithTheServersIcons() throws Exception {
        TestApp.ready();
        // Follows the launch for up to 4000 ms; the class name serves as the failure message, so a
        // failure shows which screen the start stopped on.
        Activity home = Screens.follow(TestApp.launch(), 4000);
        assertTrue(home.getClass().getName(), home instanceof IndexPageActivity);
        List<String> icons = new ArrayList<String>(); // the odd count padded with an empty icon
        // Takes each IndexIconView's title in layout order.
        for (IndexIconView icon : Screens.views(home.findViewById(R.id.index_page_icon_linear_layout), IndexIconView.class)) {
            icons.add(((TextView) icon.findViewById(R.id.icon_title)).getText().toString());
        }
        assertEquals(Arrays.asList("附近餐厅", "随便吃", "详细搜寻", "网上订座", "自助餐", "火锅", "餐厅排行榜", "最新食评", "热门资讯", "信用卡优惠", "扫一扫", ""), icons);
    }

    @Test
    public void maintenanceAtTheTokenCallShowsTheMaintenancePromptAndOkClosesTheApp() throws Exception {
        TestApp.ready();
        // Set before the launch so the token call at start sees it.
        System.setProperty("norvitix.api.maintenance", "true");
        Activity splash = TestApp.launch();
        // Waits until the alert popup is the screen shown.
        Activity prompt = Screens.until(splash, AlertPopupActivity.class::isInstance);
        assertTrue(Screens.texts(prompt).contains(app.getString(R.string.Msg_System_Maintain)));
        // OK on the maintenance prompt finishes the splash, which ends the app's start.
        Screens.answer(prompt, R.id.text_ok);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRequiredNewerVersionShowsTheUpdatePromptWhoseButtonOpensTheStore() throws Exception {
        TestApp.ready();
        // A minimum version above the installed one makes the update compulsory.
        System.setProperty("norvitix.api.minimumVersion", "3.2.0");
        Activity splash = TestApp.launch();
        Activity prompt = Screens.until(splash, AlertPopupActivity.class::isInstance);
        List<String> shown = Screens.texts(prompt);
        assertTrue(shown.toString(), shown.contains("新版本 3.2.0 已推出，更新后即可使用最新功能。"));
        // The exact list shows the prompt carries only the message and one update button, with no
        // way to dismiss it.
        assertEquals(Arrays.asList("新版本 3.2.0 已推出，更新后即可使用最新功能。", "立即更新"), shown);
        Screens.answer(prompt, R.id.text_ok);
        // The button starts a view intent for the store page and finishes the splash.
        Intent store = Screens.next(splash);
        assertEquals("market://details?id=com.norvitix.android.cn", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTokenTheServerForgotIsFetchedAgainAndTheRequestSentAgainWithIt() throws Exception {
        TestApp.ready();
        String old = ORAPILib.getApiToken();
        // The server side is told to reject the current token; loading the city list must then
        // fetch a new token and resend the request, which shows in the four city names appearing.
        System.setProperty("norvitix.api.forgetToken", old);
        Activity cities = Screens.until(Screens.start(CitySelection.class), a -> Screens.texts(a).containsAll(Arrays.asList("北京", "广州", "上海", "深圳")));
        // The stored token differs from the one before the test.
        assertTrue(!old.equals(ORAPILib.getApiToken()));
    }

    @Test
    public void aNewerVersionIsOfferedAgainOnlyAfterTheIntervalOrWhenANewerOneComes() {
        SettingManager settings = SettingManager.getInstance();
        JsonObject check = new JsonObject();
        // Version check: latest version 3.2.0, marked compatible, to be offered again after 7
        // days, with messages in both languages.
        for (String[] kv : new String[][] { { "LatestAppVer", "3.2.0" }, { "IsAppVerCompat", "1" }, { "PromptIntervalDays", "7" },
                { "MsgLang1", "新版本" }, { "MsgLang2", "New version" }, { "Url", "market://details?id=com.norvitix.android.cn" } }) {
            check.addProperty(kv[0], kv[1]);
        }
        settings.getUpdateInfoFromJson(check);
        // The first check offers 3.2.0.
        assertTrue(settings.isNeedUpdate());
        // Recording a cancel now holds 3.2.0 back until the 7-day interval has passed.
        PromptMsgHelper.saveUpdateInfoUserCancelTime();
        assertFalse(settings.isNeedUpdate());
        // A newer version, 3.3.0, is offered again at once despite the recent cancel.
        check.addProperty("LatestAppVer", "3.3.0");
        settings.getUpdateInfoFromJson(check);
        assertTrue(settings.isNeedUpdate());
        // A 3.4.0 check with MsgLang1 blanked is not offered.
        check.addProperty("LatestAppVer", "3.4.0");
        check.addProperty("MsgLang1", "");
        settings.getUpdateInfoFromJson(check);
        assertFalse(settings.isNeedUpdate());
    }
}
