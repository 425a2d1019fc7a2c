package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's UiSettings: keeps the settings; the plain map has no gestures to turn off. */
public class UiSettings {
    private boolean rotateGestures = true;
    private boolean overlookingGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
