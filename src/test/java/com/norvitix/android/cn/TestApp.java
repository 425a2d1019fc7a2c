package com.norvitix.android.cn;

import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.manager.SettingManager;

import org.robolectric.RuntimeEnvironment;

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
}
