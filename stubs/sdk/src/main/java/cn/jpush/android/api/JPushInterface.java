package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for JPush's JPushInterface (push): init registers this app under an id made from its package; nothing is sent or received. */
public final class JPushInterface {
    private static String registrationId;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        registrationId = "jpush-" + context.getPackageName();
        Log.d("JPush", "registered " + registrationId);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
