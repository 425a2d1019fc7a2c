package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for Baidu map 2.x's CoordinateConvert: the plain map draws every datum alike, so the point comes back as given. */
public final class CoordinateConvert {
    public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
        return point;
    }
}
