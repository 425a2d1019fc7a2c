package com.norvitix.android.cn.service;

import android.location.Location;

import com.norvitix.android.cn.service.callback.LocationCallback;

/**
 * This interface is Used to provide gps information from location providers
 */
public interface GPSService {

    /**
     * start gps
     */
    void startGPS(LocationCallback callback);

    String getLatitude();

    String getLongitude();

    void stopGPS();

    /**
     * Callbacks added here are told about location updates, in addition to the one passed to
     * startGPS.
     */
    void addOnLocationChangeCalllback(LocationCallback callback);

    void removeOnLocationChangeCallback(LocationCallback callback);

    Location getLocationByCondition();
}
