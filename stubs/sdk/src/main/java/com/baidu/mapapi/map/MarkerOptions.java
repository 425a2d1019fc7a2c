package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for Baidu map 3.x's MarkerOptions (the plain map draws markers unrotated). */
public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * The rotation is dropped here, unlike Baidu's MarkerOptions, which gives it to the marker it
     * makes.
     */
    public MarkerOptions rotate(float rotate) {
        return this;
    }

    @Override
    Overlay create() {
        Marker marker = new Marker(position, icon);
        marker.extraInfo = extraInfo;
        return marker;
    }
}
