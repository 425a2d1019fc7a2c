package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.android.cn.LocalApi;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.city.CitySelection;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** J0: the start from the launcher (API token, version check, maintenance) and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class J00StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void serverBackToNormal() {
        for (String setting : new String[] { "norvitix.api.maintenance", "norvitix.api.minimumVersion", "norvitix.api.forgetToken" }) {
            System.clearProperty(setting);
        }
    }

    /** The launcher's activity, started as the system does, in a process that has just started (no token, no screen shown yet). */
    static Activity launcher() throws Exception {
        LocalApi.start();
        ORAPILib.clearCacheToken();
        Field shown = AndroidProjectFrameworkActivity.class.getDeclaredField("hasBeenInForeground");
        shown.setAccessible(true);
        shown.set(null, false);
        Application app = RuntimeEnvironment.getApplication();
        return Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Follows the screens the app opens (as Screens.follow) until one of the class is in front. */
    static <T extends Activity> T until(Activity current, Class<T> target, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !target.isInstance(current); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(target.getSimpleName() + " not reached from " + current.getClass().getSimpleName());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) current = Screens.start(next);
        }
        return target.cast(current);
    }

    /** Presses a popup's button and hands its result to the screen that opened it. */
    static void answer(Activity caller, Activity popup, int button) {
        popup.findViewById(button).performClick();
        ShadowActivity shown = Shadows.shadowOf(popup);
        Shadows.shadowOf(caller).receiveResult(popup.getIntent(), shown.getResultCode(), shown.getResultIntent());
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void withACityChosenTheStartEndsOnTheHomePageWithTheServersIcons() throws Exception {
        TestApp.ready();
        SettingManager.setStringToPreference("GPSCurrentRegion", "1");
        Activity home = Screens.follow(launcher(), 4000);
        assertTrue(home.getClass().getName(), home instanceof IndexPageActivity);
        List<String> icons = texts(home.findViewById(R.id.index_page_icon_linear_layout), new ArrayList<String>());
        assertEquals(Arrays.asList("附近餐厅", "随便吃", "详细搜寻", "网上订座", "自助餐", "火锅", "餐厅排行榜", "最新食评", "热门资讯", "信用卡优惠", "扫一扫", ""), icons);
    }

    @Test
    public void maintenanceAtTheTokenCallShowsTheMaintenancePromptAndOkClosesTheApp() throws Exception {
        TestApp.ready();
        System.setProperty("norvitix.api.maintenance", "true");
        Activity splash = launcher();
        Activity prompt = Screens.follow(splash, 2500);
        assertTrue(prompt instanceof AlertPopupActivity);
        assertTrue(Screens.texts(prompt).contains(app.getString(R.string.Msg_System_Maintain)));
        answer(splash, prompt, R.id.text_ok);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRequiredNewerVersionShowsTheUpdatePromptWhoseButtonOpensTheStore() throws Exception {
        TestApp.ready();
        System.setProperty("norvitix.api.minimumVersion", "3.2.0");
        Activity splash = launcher();
        Activity prompt = Screens.follow(splash, 2500);
        assertTrue(prompt instanceof AlertPopupActivity);
        List<String> shown = Screens.texts(prompt);
        assertTrue(shown.toString(), shown.contains("新版本 3.2.0 已推出，更新后即可使用最新功能。"));
        assertEquals(Arrays.asList("新版本 3.2.0 已推出，更新后即可使用最新功能。", "立即更新"), shown);
        answer(splash, prompt, R.id.text_ok);
        Intent store = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.norvitix.android.cn", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTokenTheServerForgotIsFetchedAgainAndTheRequestSentAgainWithIt() throws Exception {
        TestApp.ready();
        String old = ORAPILib.getApiToken();
        System.setProperty("norvitix.api.forgetToken", old);
        Activity cities = Screens.follow(Screens.start(new Intent(app, CitySelection.class)), 2500);
        assertTrue(Screens.texts(cities).containsAll(Arrays.asList("北京", "广州", "上海", "深圳")));
        assertTrue(!old.equals(ORAPILib.getApiToken()));
    }

    @Test
    public void aNewerVersionIsOfferedAgainOnlyAfterTheIntervalOrWhenANewerOneComes() {
        SettingManager settings = SettingManager.getInstance();
        JsonObject check = new JsonObject();
        for (String[] kv : new String[][] { { "LatestAppVer", "3.2.0" }, { "IsAppVerCompat", "1" }, { "PromptIntervalDays", "7" },
                { "MsgLang1", "新版本" }, { "MsgLang2", "New version" }, { "Url", "market://details?id=com.norvitix.android.cn" } }) {
            check.addProperty(kv[0], kv[1]);
        }
        settings.getUpdateInfoFromJson(check);
        assertTrue(settings.isNeedUpdate());
        PromptMsgHelper.saveUpdateInfoUserCancelTime();
        assertFalse(settings.isNeedUpdate());
        check.addProperty("LatestAppVer", "3.3.0");
        settings.getUpdateInfoFromJson(check);
        assertTrue(settings.isNeedUpdate());
        check.addProperty("LatestAppVer", "3.4.0");
        check.addProperty("MsgLang1", "");
        settings.getUpdateInfoFromJson(check);
        assertFalse(settings.isNeedUpdate());
    }
}
