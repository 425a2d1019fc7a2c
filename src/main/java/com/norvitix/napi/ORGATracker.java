/*
 * A Cordova plugin that forwards three JavaScript actions to the Google Analytics tracker
 * singleton: start a session, track a page view, track an event. Each action reads its arguments
 * from the JSON array by position. A missing or wrong-typed argument throws JSONException, which
 * is reported through the callback's error and makes execute return false. An unknown action also
 * fails, with "Invalid action".
 */
package com.norvitix.napi;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ORGATracker extends CordovaPlugin {

	/**
	 * Dispatch period passed to startNewSession.
	 */
	public static final int DISPATCH_INTERVAL = 20;
	private static final String TAG = "ORGATracker";
	
	public static final String START = "start";
	public static final String TRACK_PAGE_VIEW = "trackPageView";
	public static final String TRACK_EVENT = "trackEvent";
	
	private GoogleAnalyticsTracker tracker;
	
	public ORGATracker() {
		Log.d(TAG, "Get Instance");
		tracker = GoogleAnalyticsTracker.getInstance();
	}
	
	@Override
	public boolean execute(String action_, JSONArray args_,
			CallbackContext callbackContext_) throws JSONException {
		Log.d(TAG,action_);
		
		if (action_.equals(START)) {
			
			try {
				// Argument 0 is the account ID; the plugin's cordova field is cast to Context for
				// the tracker.
				tracker.startNewSession(args_.getString(0), DISPATCH_INTERVAL, (Context) this.cordova);				
				callbackContext_.success();
			} catch(JSONException e) {
				callbackContext_.error("Required parameter 'Account ID' missing");
				return false;
			}
			
		} else if(action_.equals(TRACK_PAGE_VIEW)) {
			
			try {
				tracker.trackPageView(args_.getString(0));
				callbackContext_.success();
			} catch(JSONException e) {
				callbackContext_.error("Required parameter 'Key' missing");
				return false;
			}
			
		} else if(action_.equals(TRACK_EVENT)) {
			
			try {
				// Expects category, action and label strings at 0 to 2 and an int value at 3; any
				// missing or mistyped entry sends the exception message as the error.
				tracker.trackEvent(args_.getString(0), args_.getString(1), args_.getString(2), args_.getInt(3));
				callbackContext_.success();
			} catch(JSONException e) {
				callbackContext_.error(e.getMessage());
				return false;
			}
			
		} else {
			callbackContext_.error("Invalid action");
			return false;
		}
		
		return true;
	}

}
