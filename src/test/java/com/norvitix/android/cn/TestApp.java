package com.norvitix.android.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.SettingManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Puts the app where a user who has started it before stands: the local API server up, a city chosen, an API token held. */
public final class TestApp {
    private TestApp() {
    }

    /** City 1 (上海) chosen in Chinese, as CitySelection stores a choice, and the token fetched as the splash screen does. */
    public static void ready() throws Exception {
        LocalApi.start();
        SettingManager.setStringToPreference("CurrentRegionName", "上海");
        SettingManager.setStringToPreference("CurrentRegionTitleName", "上海");
        SettingManager.setStringToPreference("CurrentRegion", "1");
        SettingManager.setStringToPreference("CurrentLanguage", "1");
        ORAPILib.clearCacheToken();
        if (ORAPILib.getToken(RuntimeEnvironment.getApplication()) == null) {
            throw new AssertionError("no API token from " + System.getProperty("norvitix.api.host"));
        }
    }

    /**
     * Signs in as a user does (after ready()): the login page's sign-in tab, name and password typed, its button
     * pressed, the success popup (request 1002) answered, until the app has stored the account.
     */
    public static void login(String user, String password) throws Exception {
        Activity welcome = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        ((EditText) welcome.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) welcome.findViewById(R.id.pw_edittext)).setText(password);
        ShadowActivity shadow = Shadows.shadowOf(welcome);
        while (shadow.getNextStartedActivityForResult() != null) {
            // screens the test opened before (the list is the app's, not the login page's)
        }
        welcome.findViewById(R.id.submit_btn).performClick();
        for (long end = System.currentTimeMillis() + 10000; shadow.peekNextStartedActivityForResult() == null;) {
            if (System.currentTimeMillis() > end) throw new AssertionError(user + " was not signed in: " + Screens.texts(welcome));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadow.getNextStartedActivity();
        ShadowActivity.IntentForResult popup = shadow.getNextStartedActivityForResult();
        Activity alert = Screens.start(popup.intent);
        alert.findViewById(R.id.text_ok).performClick();
        ShadowActivity answered = Shadows.shadowOf(alert);
        shadow.receiveResult(popup.intent, answered.getResultCode(), answered.getResultIntent());
        if (popup.requestCode != 1002 || !AccountManager.logined() || !welcome.isFinishing()) {
            throw new AssertionError(user + " was not signed in: " + Screens.texts(alert));
        }
    }
}
