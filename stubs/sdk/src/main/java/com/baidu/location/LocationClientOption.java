package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption: keeps the options; the stand-in uses the scan span as the update
 * interval and ignores the service-side ones (coordinate type, addresses, places, cache).
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    private boolean openGps;
    private String coorType;
    private LocationMode locationMode;
    private String serviceName;
    private boolean poiExtraInfo;
    private String addrType;
    private int priority;
    private int poiNumber;
    private boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }
}
