package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/** Stand-in for Baidu location's BDLocation: a fix the device's LocationManager gave (coordinates as given). */
public class BDLocation {
    private static final int TypeGpsLocation = 61;
    private static final int TypeNetWorkLocation = 161;

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    /** 61 for a satellite fix, 161 for any other. */
    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }
}
