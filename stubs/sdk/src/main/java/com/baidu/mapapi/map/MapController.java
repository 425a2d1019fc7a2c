package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for Baidu map 2.x's MapController: moves the plain map view's camera. */
public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setZoom(int zoom) {
        view.setCamera(view.latitude, view.longitude, zoom);
    }

    public void setCenter(GeoPoint point) {
        view.setCamera(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, view.zoom);
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
