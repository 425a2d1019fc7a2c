/*
 * Application subclass that sets up location sources when the process starts. It creates a Baidu
 * LocationClient whose listener stores each received BDLocation, and a shared Locator prepared to
 * broadcast LOCATION_UPDATE_ACTION on updates. ORLocationProvider listens for that broadcast, and
 * the getters expose the locator, the client and the last Baidu location.
 */
package com.norvitix.napi.provider;

import android.app.Application;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.novoda.location.Locator;
import com.novoda.location.LocatorFactory;
import com.novoda.location.LocatorSettings;
import com.novoda.location.util.ApiLevelDetector;

public class ORProviderApp extends Application {

	public static final String PACKAGE_NAME = "com.norvitix.napi.provider";
	/**
	 * The Locator broadcasts this action, and ORLocationProvider's receiver filters on exactly
	 * this string.
	 */
	public static final String LOCATION_UPDATE_ACTION = PACKAGE_NAME + ".action.ACTION_FRESH_LOCATION";

	public static boolean BAIDU = true;

	/**
	 * Static, so the Locator prepared in onCreate is shared by the whole process.
	 */
	private static Locator locator;

	private LocationClient locationClient;
	private LocationListener locationListener = new LocationListener();

	private BDLocation bdLocation;

	public static String TAG = "LocationProvider";

	@Override
	public void onCreate() {
		// ===============Baidu===================
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);

		super.onCreate();

		LocatorSettings locatorSettings = new LocatorSettings(LOCATION_UPDATE_ACTION);
		locatorSettings.setUpdateOnLocationChange(true);
		// 120000 ms is two minutes; together with the 25-metre distance this bounds how often
		// updates are broadcast.
		locatorSettings.setUpdatesInterval(120000); // mininmum update time
		locatorSettings.setUpdatesDistance(25); // in meters

		locator = LocatorFactory.getInstance();

		// Prepare locator with some settings
		locator.prepare(getApplicationContext(), locatorSettings, new ApiLevelDetector());

		Log.d(TAG, "... Application onCreate pid = " + android.os.Process.myPid());
	}

	public Locator getLocator() {
		return locator;
	}

	public BDLocation getLocation() {
		return bdLocation;
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	/***
	 * Implementation of location listener
	 */
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("Baidu", "onReceiveLocation called");
			// getLocation returns whatever this stored last, and null before the first callback.
			bdLocation = location;
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			bdLocation = location;
		}
	}
}
