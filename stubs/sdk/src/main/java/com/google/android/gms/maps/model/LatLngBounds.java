package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's LatLngBounds: the north-east corner, the one the code reads. */
public final class LatLngBounds {
    public final LatLng northeast;

    public LatLngBounds(LatLng northeast) {
        this.northeast = northeast;
    }
}
