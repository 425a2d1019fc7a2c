package com.norvitix.android.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the host (Robolectric): mvn -q test -Dtest=Launch
 * Starts the stand-in API server (LocalApi), launches the manifest's LAUNCHER activity, follows the screens the app opens, prints the last one's texts
 * and writes target/screens/launch.png. The plain test run skips it (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void launch() throws Exception {
        System.out.println("== API server " + LocalApi.start());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity a = Screens.follow(Screens.start(main), Long.getLong("launch.millis", 8000));
        System.out.println("== ended on " + a.getClass().getName());
        for (String t : Screens.texts(a)) System.out.println("  " + t);
        System.out.println("== screenshot: " + Screens.png(a, new File("target/screens/launch.png")).getAbsolutePath());
    }
}
