package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.norvitix.stubs.DeviceLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' LocationClient (a device): connects at once and reports the fixes Android's
 * LocationManager has to the listeners the code registers.
 */
public class LocationClient {
    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    /**
     * The failure listener is ignored, since this stub never fails to connect.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * The library connects in the background and calls onConnected later; here onConnected runs
     * inside connect, and only once until disconnect is called.
     */
    public void connect() {
        if (!connected) {
            connected = true;
            callbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public Location getLastLocation() {
        return DeviceLocation.lastKnown(context);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(listener);
        updates.put(listener, forward);
        DeviceLocation.request(context, request.interval, 0, forward);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = updates.remove(listener);
        if (forward != null) {
            DeviceLocation.remove(context, forward);
        }
    }
}
