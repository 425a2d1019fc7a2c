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
        surface.moveCamera(target == null ? Double.NaN : target.latitude, target == null ? Double.NaN : target.longitude, zoom, bearing);
    }
}
