package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.norvitix.stubs.MapSurface;

/** Stand-in for Google Maps v2's Projection: what the plain map view shows for its camera. */
public final class Projection {
    private final MapSurface surface;

    Projection(MapSurface surface) {
        this.surface = surface;
    }

    public VisibleRegion getVisibleRegion() {
        double[] ne = surface.fromScreen(surface.getWidth(), 0);
        return new VisibleRegion(new LatLngBounds(new LatLng(ne[0], ne[1])));
    }
}
