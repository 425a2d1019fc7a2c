package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norvitix.stubs.MapSurface;

/** Stand-in for Baidu map 2.x's OverlayItem: a marker of an itemized overlay on the plain map view. */
public class OverlayItem implements MapSurface.Pin {
    private final GeoPoint point;
    private final String snippet;
    private Drawable marker;
    private Bitmap icon;

    /**
     * The title is dropped here, unlike Baidu's OverlayItem, which keeps it and returns it from
     * getTitle.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.snippet = snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        icon = null;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getSnippet() {
        return snippet;
    }

    Drawable getMarker() {
        return marker;
    }

    @Override
    public double latitude() {
        return point.getLatitudeE6() / 1e6;
    }

    @Override
    public double longitude() {
        return point.getLongitudeE6() / 1e6;
    }

    @Override
    public Bitmap icon(Resources resources) {
        if (icon == null && marker != null) {
            if (marker instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) marker).getBitmap();
            } else {
                int w = Math.max(1, marker.getIntrinsicWidth());
                int h = Math.max(1, marker.getIntrinsicHeight());
                icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                marker.setBounds(0, 0, w, h);
                marker.draw(new Canvas(icon));
            }
        }
        return icon;
    }

    @Override
    public boolean shown() {
        return true;
    }
}
