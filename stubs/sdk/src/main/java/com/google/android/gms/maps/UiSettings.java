package com.google.android.gms.maps;

/** Stand-in for Google Maps v2's UiSettings (a renderer): the plain map draws no controls. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
