package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's UiSettings: the plain map has no gestures to turn off. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
