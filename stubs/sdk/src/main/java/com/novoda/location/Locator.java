package com.novoda.location;

import android.content.Context;
import android.location.Location;

import com.novoda.location.exception.NoProviderAvailable;
import com.novoda.location.util.ApiLevelDetector;

/** Stand-in for Novocation's Locator (a device): see LocatorFactory. */
public interface Locator {
    void prepare(Context context, LocatorSettings settings, ApiLevelDetector detector);

    Location getLocation();

    void startActiveLocationUpdates() throws NoProviderAvailable;

    void stopLocationUpdates();
}
