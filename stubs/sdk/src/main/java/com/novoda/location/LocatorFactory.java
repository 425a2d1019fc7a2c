package com.novoda.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;

import com.novoda.location.exception.NoProviderAvailable;
import com.novoda.location.util.ApiLevelDetector;
import com.norvitix.stubs.DeviceLocation;

/**
 * Stand-in for Novocation's LocatorFactory (a device): its Locator reports what Android's LocationManager knows and,
 * while active, sends the settings' broadcast on each new fix.
 */
public final class LocatorFactory {
    private static Locator instance;

    public static synchronized Locator getInstance() {
        if (instance == null) {
            instance = new DeviceLocator();
        }
        return instance;
    }

    private static final class DeviceLocator implements Locator, LocationListener {
        private Context context;
        private LocatorSettings settings;
        private Location location;

        @Override
        public void prepare(Context context, LocatorSettings settings, ApiLevelDetector detector) {
            // The detector is ignored here, while Novocation uses it to pick code suited to the
            // device's API level.
            this.context = context.getApplicationContext();
            this.settings = settings;
        }

        @Override
        public Location getLocation() {
            return location != null ? location : DeviceLocation.lastKnown(context);
        }

        @Override
        public void startActiveLocationUpdates() throws NoProviderAvailable {
            if (DeviceLocation.request(context, settings.updatesInterval, settings.updatesDistance, this) == 0) {
                throw new NoProviderAvailable();
            }
        }

        @Override
        public void stopLocationUpdates() {
            DeviceLocation.remove(context, this);
        }

        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            if (settings.updateOnLocationChange) {
                context.sendBroadcast(new Intent(settings.action).setPackage(context.getPackageName()));
            }
        }
    }
}
