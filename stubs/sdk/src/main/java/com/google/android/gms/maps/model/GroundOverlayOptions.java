package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's GroundOverlayOptions. */
public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng position;
    float width;
    float height;
    float bearing;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }
}
