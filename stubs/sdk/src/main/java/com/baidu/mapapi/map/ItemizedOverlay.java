package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norvitix.stubs.MapSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu map 2.x's ItemizedOverlay: keeps its items; a tap on the map comes to onTap(GeoPoint, MapView),
 * which hands a tap on one of its items to onTap(index).
 */
public class ItemizedOverlay extends Overlay {
    final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private final Drawable defaultMarker;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.view = mapView;
    }

    public void addItem(OverlayItem item) {
        if (item.getMarker() == null) {
            item.setMarker(defaultMarker);
        }
        items.add(item);
        redraw();
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        float[] p = mapView.toScreen(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        MapSurface.Pin pin = mapView.pinAt(p[0], p[1]);
        int index = items.indexOf(pin);
        return index >= 0 && onTap(index);
    }
}
