package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

/** Stand-in for Cordova 2.x's CallbackContext (a host framework): hands a plugin's result back to the page's callback. */
public class CallbackContext {
    private final String callbackId;
    private final DroidGap host;

    public CallbackContext(String callbackId, DroidGap host) {
        this.callbackId = callbackId;
        this.host = host;
    }

    public void success() {
        host.sendJavascript("cordova.callbackSuccess(" + JSONObject.quote(callbackId) + ",{status:1,keepCallback:false});");
    }

    public void error(String message) {
        host.sendJavascript("cordova.callbackError(" + JSONObject.quote(callbackId) + ",{status:9,message:"
                + JSONObject.quote(message) + ",keepCallback:false});");
    }
}
