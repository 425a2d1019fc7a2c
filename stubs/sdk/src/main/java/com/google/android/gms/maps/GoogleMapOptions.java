package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Google Maps v2's GoogleMapOptions: keeps the options it is given. */
public final class GoogleMapOptions {
    private CameraPosition camera;
    private boolean zoomControls = true;
    private boolean compass = true;
    private boolean tiltGestures = true;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compass = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
