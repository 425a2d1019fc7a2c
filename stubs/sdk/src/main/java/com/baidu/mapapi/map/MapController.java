package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for Baidu map 2.x's MapController: moves the plain map view's camera. */
public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setZoom(int zoom) {
        view.moveCamera(Double.NaN, Double.NaN, zoom, Float.NaN);
    }

    public void setCenter(GeoPoint point) {
        view.moveCamera(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, Float.NaN, Float.NaN);
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
