package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/** Stand-in for Baidu map 2.x's BMapManager (a renderer): the plain map view needs no engine; it logs its lifecycle. */
public class BMapManager {
    public BMapManager(Context context) {
    }

    /** The listener hears of key and network errors, which the plain map never has. */
    public boolean init(String key, Object listener) {
        Log.d("BaiduMap", "map manager initialized (plain map stand-in)");
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }
}
