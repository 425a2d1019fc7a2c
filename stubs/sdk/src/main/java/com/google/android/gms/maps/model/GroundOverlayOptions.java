package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's GroundOverlayOptions (the plain map doesn't draw ground overlays). */
public final class GroundOverlayOptions {
    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        return this;
    }
}
