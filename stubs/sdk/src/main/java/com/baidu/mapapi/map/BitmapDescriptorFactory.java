package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for Baidu map 3.x's BitmapDescriptorFactory. */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
