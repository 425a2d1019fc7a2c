package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.norvitix.stubs.DeviceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu location's LocationClient (a device): reports the fixes Android's LocationManager has to the
 * registered listeners, the last known one at once and each new one while started.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            // Baidu's client locates only once when the scan span is under 1000 ms; this stub
            // passes the span on unchanged, 0 if it was never set.
            DeviceLocation.request(context, option.scanSpan, 0, updates);
            requestLocation();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            DeviceLocation.remove(context, updates);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Reports the last known fix now, while started. */
    public void requestLocation() {
        // Unlike Baidu's asynchronous request, this reports at once, on the caller's thread.
        Location location = started ? DeviceLocation.lastKnown(context) : null;
        if (location != null) {
            report(location);
        }
    }

    private void report(Location location) {
        BDLocation fix = new BDLocation(location);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
