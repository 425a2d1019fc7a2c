package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for Baidu map 3.x's BitmapDescriptor: a marker picture. */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
