package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's VisibleRegion: the bounds the map shows. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
