package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for Baidu map 3.x's CoordinateConverter: the plain map draws every datum alike, so the point comes back as given. */
public class CoordinateConverter {
    private LatLng point;

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        return point;
    }
}
