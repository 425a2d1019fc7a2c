package com.google.android.gms.maps.model;

/** Stand-in for Google Maps v2's GroundOverlay: keeps its place, size and bearing; the plain map doesn't draw it. */
public final class GroundOverlay {
    private final BitmapDescriptor image;
    private final LatLng position;
    private float width;
    private float height;
    private float bearing;

    public GroundOverlay(GroundOverlayOptions options) {
        image = options.image;
        position = options.position;
        width = options.width;
        height = options.height;
        bearing = options.bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /** The width in metres; the height keeps the picture's proportions. */
    public void setDimensions(float width) {
        if (this.width != 0) {
            height = height * width / this.width;
        }
        this.width = width;
    }
}
