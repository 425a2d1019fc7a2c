/*
 * Base for objects exposed to the web page. It holds the parent activity from construction, and
 * the web view and display metrics from init(). init must run before getAppView or getMetrics
 * return anything but null. Before init, getHeight, getWidth and getDensity throw
 * NullPointerException.
 */
package com.norvitix.napi;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;

public abstract class ORJSInterface {
    private Activity parent = null;
    private WebView appView = null;
    private DisplayMetrics metrics = null;
    
    public ORJSInterface(Activity parent_) {
        parent = parent_;
    }
    
    public void init(WebView appView_, DisplayMetrics metrics_) {
    	appView = appView_;
    	metrics = metrics_;
    	
    }
    
    public Activity getParent() {
        return parent;
    }
    
    public WebView getAppView() {
        return appView;
    }
    
    /**
     * Returns the activity's base context, not the activity itself.
     */
    public Context getContext() {
        return parent.getBaseContext();
    }
    
    
    public int getHeight() {
    	return metrics.heightPixels;
    }
    
    public int getWidth() {
    	return metrics.widthPixels;
    }
    
    public float getDensity() {
    	return metrics.density;
    }
    
    public DisplayMetrics getMetrics() {
    	return metrics;
    }
    
}
