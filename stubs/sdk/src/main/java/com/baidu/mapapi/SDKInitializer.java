package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/** Stand-in for Baidu map 3.x's SDKInitializer (a renderer): the plain map view needs no set-up. */
public final class SDKInitializer {
    public static void initialize(Context context) {
        Log.d("BaiduMap", "SDK initialized (plain map stand-in)");
    }
}
