package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;
import com.norvitix.stubs.MapSurface;

/** Stand-in for Baidu map 3.x's Marker: a marker on the plain map view (drawn unrotated). */
public class Marker extends Overlay implements MapSurface.Pin {
    private LatLng position;
    private BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw();
    }

    /**
     * The rotation is ignored here and the icon stays upright, unlike Baidu's Marker, which turns
     * the icon.
     */
    public void setRotate(float rotate) {
    }

    @Override
    public double latitude() {
        return position.latitude;
    }

    @Override
    public double longitude() {
        return position.longitude;
    }

    @Override
    public Bitmap icon(Resources resources) {
        return icon == null ? null : icon.bitmap;
    }

    @Override
    public boolean shown() {
        return visible;
    }
}
