package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.stubs.MapSurface;

/** Stand-in for Google Maps v2's CameraUpdate: a camera change; null or NaN parts leave the camera as it is. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float bearing;

    CameraUpdate(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    void applyTo(MapSurface surface) {
        if (target != null) {
            surface.latitude = target.latitude;
            surface.longitude = target.longitude;
        }
        if (!Float.isNaN(zoom)) {
            surface.zoom = zoom;
        }
        if (!Float.isNaN(bearing)) {
            surface.bearing = bearing;
        }
    }
}
