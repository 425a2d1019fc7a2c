package com.norvitix.android.cn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.norvitix.android.cn.manager.SettingManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the host (Robolectric): mvn -q test -Dtest=Launch
 * Starts the stand-in API server (LocalApi), launches the manifest's LAUNCHER activity, follows the screens the app opens, prints the last one's texts
 * and writes target/screens/launch.png. The device stands in Shanghai (a fix in Android's LocationManager, which the location stand-in reports).
 * First start (default): no city chosen yet, so the app ends on the welcome page's city list (CitySelection).
 * Second start (-Dlaunch.second=true): 上海 chosen before, as CitySelection stores it with the device located there; the app ends on the home page.
 * The plain test run skips it (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void launch() throws Exception {
        System.out.println("== API server " + LocalApi.start());
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        boolean second = Boolean.getBoolean("launch.second");
        if (second) {
            for (String key : new String[] { "CurrentRegion", "GPSCurrentRegion" }) SettingManager.setStringToPreference(key, "21");
            for (String key : new String[] { "CurrentRegionName", "CurrentRegionTitleName", "GPSRegionName", "GPSRegionTitleName" }) {
                SettingManager.setStringToPreference(key, "上海");
            }
            SettingManager.setStringToPreference("CurrentLanguage", "1");
            SettingManager.setBooleanToPreference("isFirst", true);
        }
        System.out.println("== " + (second ? "second start (city 上海 chosen before)" : "first start (no city chosen yet)"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        main.setClassName(app, found.get(0).activityInfo.name);
        Activity a = Screens.follow(Screens.start(main), Long.getLong("launch.millis", 8000));
        System.out.println("== ended on " + a.getClass().getName());
        for (String t : Screens.texts(a)) System.out.println("  " + t);
        System.out.println("== screenshot: " + Screens.png(a, new File("target/screens/launch.png")).getAbsolutePath());
    }
}
