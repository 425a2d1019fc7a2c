/*
 * Single-method listener that receives location updates from the location service.
 */
package com.norvitix.android.cn.service.callback;

import android.location.Location;

public interface LocationCallback {
    void locationCallback(Location location);
}
