package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norvitix.stubs.MapSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu map's MapView, 2.x and 3.x APIs in one (a renderer): a plain map view that keeps the camera,
 * shows the 3.x markers of its BaiduMap and the items of its 2.x itemized overlays, and hands taps to their listeners.
 * Children added with MapView.LayoutParams stand on their point.
 */
public class MapView extends MapSurface implements MapSurface.Content {
    /** Layout of a child that stands on a map point, anchored as align says (81: bottom centre). */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        final GeoPoint point;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            super(width, height, align);
            this.point = point;
        }
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private BaiduMap map;
    int maxZoom = 19;
    int minZoom = 3;

    public MapView(Context context) {
        super(context);
        content = this;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = this;
    }

    // 3.x

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    /**
     * This does nothing here, so no zoom buttons appear, unlike Baidu's MapView, which shows or
     * hides its zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    // 2.x

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    public MapController getController() {
        return new MapController(this);
    }

    public int getMaxZoomLevel() {
        return maxZoom;
    }

    public int getMinZoomLevel() {
        return minZoom;
    }

    /** The zoom stays between the minimum and the maximum level. */
    @Override
    public void moveCamera(double lat, double lng, float zoomLevel, float bearingDegrees) {
        super.moveCamera(lat, lng, Math.max(minZoom, Math.min(maxZoom, zoomLevel)), bearingDegrees);
    }

    public void onSaveInstanceState(Bundle state) {
        state.putDoubleArray("map.camera", new double[] {latitude, longitude, zoom});
    }

    public void onRestoreInstanceState(Bundle state) {
        double[] camera = state == null ? null : state.getDoubleArray("map.camera");
        if (camera != null) {
            moveCamera(camera[0], camera[1], (float) camera[2], Float.NaN);
        }
    }

    // both

    public void onPause() {
    }

    /**
     * This is empty here, as is onPause, unlike Baidu's MapView, which pauses and resumes its map
     * rendering with the activity.
     */
    public void onResume() {
    }

    /**
     * This is empty here, unlike Baidu's MapView, which releases its map resources.
     */
    public void destroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
                GeoPoint point = ((LayoutParams) child.getLayoutParams()).point;
                float[] p = toScreen(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
                int x = Math.round(p[0]) - child.getMeasuredWidth() / 2;
                int y = Math.round(p[1]) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public List<? extends Pin> pins() {
        List<Pin> pins = new ArrayList<Pin>();
        if (map != null) {
            for (Overlay overlay : map.overlays) {
                if (overlay instanceof Marker) {
                    pins.add((Marker) overlay);
                }
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof ItemizedOverlay) {
                pins.addAll(((ItemizedOverlay) overlay).items);
            }
        }
        return pins;
    }

    @Override
    public void tapped(Pin pin, double lat, double lng) {
        if (pin instanceof Marker && map != null && map.markerClickListener != null) {
            map.markerClickListener.onMarkerClick((Marker) pin);
        }
        GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            if (overlay instanceof ItemizedOverlay) {
                ((ItemizedOverlay) overlay).onTap(point, this);
            }
        }
    }
}
