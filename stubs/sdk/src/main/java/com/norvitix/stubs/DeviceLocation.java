package com.norvitix.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Shared by the location stand-ins (Baidu LocationClient, Play LocationClient, novoda Locator): they report what
 * Android's LocationManager knows.
 */
public final class DeviceLocation {
    /** The newest last known fix of any provider, or null. */
    public static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w("DeviceLocation", "no location permission", e);
        }
        return best;
    }

    /** Asks every enabled provider (but the passive one, which repeats the others) for updates on the main looper; returns how many listen. */
    public static int request(Context context, long minTime, float minDistance, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int count = 0;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
                    count++;
                }
            }
        } catch (SecurityException e) {
            Log.w("DeviceLocation", "no location permission", e);
        }
        return count;
    }

    public static void remove(Context context, LocationListener listener) {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
    }
}
