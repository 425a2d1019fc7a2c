/*
 * Exposes the ORDataUtil singleton to the page, passing the parent activity with each call. String
 * results go back to the page as returned; the other methods return null. load and populate call
 * init() on the singleton before working.
 */
package com.norvitix.napi;

import android.app.Activity;

import com.norvitix.napi.api.ORDataUtil;

public class ORNapiUtil extends ORJSInterface {
    
    public ORNapiUtil(Activity parent_) {
        super(parent_);
    }
    
    public String getChecksum() {
        return ORDataUtil.get().getChecksum(getParent());
    }
    
    /**
     * This overload ignores the region and always returns an empty string.
     */
    public String getChecksum( String region_ ) {
        return "";
    }
    
    public String getInstalledChecksum(String region_) {
        return ORDataUtil.get().getInstalledChecksum(getParent(), region_);
    }
    
    public String checkInstalledVersion() {
        return ORDataUtil.get().checkInstalledVersion(getParent());
    }
    
    /**
     * init() runs first, then the compiled data for the region is loaded.
     */
    public String load(String region_) {
        ORDataUtil.get().init();
        ORDataUtil.get().loadCompiled(getParent(), region_);
        return null;
    }
    
    /**
     * Same init-first order as load, then the given data is stored for the region.
     */
    public String populate(String region_, String data_) {
        ORDataUtil.get().init();
        ORDataUtil.get().populate(getParent(), region_, data_);
        return null;
    }
    
    /**
     * Does nothing and returns null.
     */
    public String postInstall() {
        return null;
    }
    
    public String getLocations() {
        return ORDataUtil.get().getLocations(getParent());
    }
    
    public String reload(String region_) {
        return ORDataUtil.get().reload(getParent(), region_);
    }
    
    public String setupPreinstalled(String region_) {
        ORDataUtil.get().setupPreinstalled(getParent(), region_);
        return null;
    }
    
    public String setupCodeTable(String region_) {
        ORDataUtil.get().setupCodeTable(getParent(), region_);
        return null;
    }
    
    /**
     * Passes the system ID and region through and returns the result as text.
     */
    public String updateCheck(int systemid_, String region_) {
    	return ORDataUtil.get().updateCheck(getParent(), systemid_, region_);
    }
    
    public String getRegionChecksum(String region_) {
    	return ORDataUtil.get().getRegionChecksum(getParent(), region_);
    }
    
}
