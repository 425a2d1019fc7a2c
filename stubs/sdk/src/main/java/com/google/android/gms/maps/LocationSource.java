package com.google.android.gms.maps;

import android.location.Location;

/** Stand-in for Google Maps v2's LocationSource: the map activates it to hear the code's location fixes. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
