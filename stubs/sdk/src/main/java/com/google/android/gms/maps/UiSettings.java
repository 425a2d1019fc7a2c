package com.google.android.gms.maps;

/** Stand-in for Google Maps v2's UiSettings (a renderer): keeps the settings; the plain map draws no controls. */
public class UiSettings {
    private boolean rotateGestures = true;
    private boolean myLocationButton = true;
    private boolean compass = true;
    private boolean zoomControls = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
