package com.baidu.location;

/** Stand-in for Baidu location's BDLocationListener. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Older SDKs also reported places here; the stand-in reports none. */
    default void onReceivePoi(BDLocation location) {
    }
}
