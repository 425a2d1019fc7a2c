package com.novoda.location;

/** Stand-in for Novocation's LocatorSettings: the broadcast to send on a new fix and how often to look. */
public class LocatorSettings {
    final String action;
    boolean updateOnLocationChange;
    long updatesInterval;
    int updatesDistance;

    public LocatorSettings(String action) {
        this.action = action;
    }

    public void setUpdateOnLocationChange(boolean update) {
        this.updateOnLocationChange = update;
    }

    public void setUpdatesInterval(long millis) {
        this.updatesInterval = millis;
    }

    public void setUpdatesDistance(int metres) {
        this.updatesDistance = metres;
    }
}
