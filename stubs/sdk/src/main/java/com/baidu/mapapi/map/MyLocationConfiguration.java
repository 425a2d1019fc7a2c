package com.baidu.mapapi.map;

/** Stand-in for Baidu map 3.x's MyLocationConfiguration: how the user's place is shown (the plain map doesn't show it). */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
