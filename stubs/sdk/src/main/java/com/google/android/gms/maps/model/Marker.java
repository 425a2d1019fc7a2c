package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.norvitix.stubs.MapSurface;

import java.util.List;

/** Stand-in for Google Maps v2's Marker: a marker on the plain map view. */
public final class Marker implements MapSurface.Pin {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;
    private final View surface;
    private String snippet;
    private boolean visible = true;

    public Marker(MarkerOptions options, List<Marker> owner, View surface) {
        this.position = options.position;
        this.icon = options.icon;
        this.owner = owner;
        this.surface = surface;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The snippet is only stored here; the library also shows it in the marker's info window.
     */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        surface.invalidate();
    }

    public void remove() {
        owner.remove(this);
        surface.invalidate();
    }

    @Override
    public double latitude() {
        return position.latitude;
    }

    @Override
    public double longitude() {
        return position.longitude;
    }

    @Override
    public Bitmap icon(Resources resources) {
        return icon == null ? null : icon.bitmap(resources);
    }

    @Override
    public boolean shown() {
        return visible;
    }
}
