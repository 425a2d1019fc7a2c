package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's GroundOverlay: the plain map doesn't draw it. */
public final class GroundOverlay {
    public void setBearing(float bearing) {
    }

    public void setDimensions(float width) {
    }
}
