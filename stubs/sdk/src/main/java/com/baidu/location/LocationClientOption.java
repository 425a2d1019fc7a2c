package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption: the stand-in uses the scan span as the update interval and
 * ignores the other options (it asks every provider alike; coordinate type, addresses, places and cache are the
 * service's).
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disable) {
    }
}
