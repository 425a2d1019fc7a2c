/*
 * Keeps only a position and an icon, unlike the Google Maps MarkerOptions, which also takes a
 * title, snippet, anchor and more.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's MarkerOptions. */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
