package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvitix.stubs.MapSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v2's GoogleMap (a renderer): keeps the camera and the markers the code adds, shows the
 * markers on a plain map view, and calls the marker-click, camera-change and location-source listeners. It doesn't draw
 * ground overlays or the user's place.
 */
public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        surface.content = new MapSurface.Content() {
            @Override
            public List<? extends MapSurface.Pin> pins() {
                return markers;
            }

            @Override
            public void tapped(MapSurface.Pin pin, double latitude, double longitude) {
                Marker marker = (Marker) pin;
                // A listener that returns false leaves the default: the camera goes to the marker.
                if (marker != null && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
                    // The library's default also opens the marker's info window; this stub only
                    // moves the camera.
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), getCameraPosition().zoom), 0, null);
                }
            }
        };
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Unlike the library, which throws SecurityException without a location permission, this
     * checks nothing and activates any source already set.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        activateLocationSource();
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        activateLocationSource();
    }

    private void activateLocationSource() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(surface);
        final CameraPosition position = getCameraPosition();
        // The camera-change listener hears of the move once the current call is done, as the real map tells it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /**
     * The library animates over durationMs and calls onFinish at the end; here the move is instant
     * and onFinish runs before this returns, while the camera-change listener still waits for its
     * posted message.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(surface.latitude, surface.longitude), surface.zoom, surface.bearing);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, surface);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay();
    }

    public Projection getProjection() {
        return new Projection(surface);
    }
}
