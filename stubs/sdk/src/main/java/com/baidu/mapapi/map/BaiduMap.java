package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu map 3.x's BaiduMap (a renderer): keeps the map status and the overlays the code gives it, shows
 * the markers on its plain MapView and calls the marker-click listener on a tap. It has one map type and doesn't draw
 * the user's place.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<Overlay>();
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        view.maxZoom = (int) max;
        view.minZoom = (int) min;
        view.moveCamera(Double.NaN, Double.NaN, view.zoom, Float.NaN);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        view.moveCamera(status.target == null ? Double.NaN : status.target.latitude,
                status.target == null ? Double.NaN : status.target.longitude, status.zoom, status.rotate);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(view.bearing, new com.baidu.mapapi.model.LatLng(view.latitude, view.longitude), view.zoom);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    /** The SDK's own spelling. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.view = view;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }
}
