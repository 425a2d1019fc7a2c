package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/** Stand-in for Cordova 2.x's CordovaPlugin (a host framework): a native service the page calls through cordova.exec. */
public class CordovaPlugin {
    /** The host activity. */
    public CordovaInterface cordova;

    /** Runs an action; returns false for an action the plugin doesn't know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
