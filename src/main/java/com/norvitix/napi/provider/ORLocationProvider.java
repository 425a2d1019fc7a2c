/*
 * Process-wide singleton that caches the latest device location from a Locator. setReceiver
 * registers freshLocationReceiver for ORProviderApp's update action and starts active updates, and
 * stopReceiver undoes both. Each broadcast reloads the cached location from the locator.
 * getCurrentLocation returns the cache, asking the locator directly while nothing is cached. Every
 * method works through getInstance(), so all references share one state.
 */
package com.norvitix.napi.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.novoda.location.Locator;

public class ORLocationProvider {

	private Locator locator;
	private static ORLocationProvider instance = null;
	private Location currentLocation = null;

	/**
	 * Lazy creation under the class lock, so concurrent first callers still get one instance.
	 */
	public static ORLocationProvider getInstance() {
		synchronized (ORLocationProvider.class) {
			if (instance == null)
				instance = new ORLocationProvider();
			return instance;
		}
	}

	public void init(Activity activity) {
	}

	public void setReceiver(Activity activity) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ORProviderApp.LOCATION_UPDATE_ACTION);
		// Must be paired with stopReceiver: unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		activity.registerReceiver(getInstance().freshLocationReceiver, filter);

		try {
			getInstance().locator.startActiveLocationUpdates();
		} catch (Exception e) {
			// no location provider available
			Toast.makeText(activity, "No provider available", Toast.LENGTH_LONG).show();
		}

		// capture a location right away in case no update has arrived yet
		getInstance().currentLocation = getInstance().locator.getLocation();
		Log.d("ORLocationProvider", "set receiver called");
	}

	/**
	 * Call only after setReceiver on the same activity, since the receiver is unregistered before
	 * updates stop.
	 */
	public void stopReceiver(Activity activity) {
		activity.unregisterReceiver(getInstance().freshLocationReceiver);
		getInstance().locator.stopLocationUpdates();
		Log.d("ORLocationProvider", "receiver stopped");
	}

	public Location getCurrentLocation() {
		if (getInstance().currentLocation != null)
			Log.d("ORLocationProvider", "ummm got location");
		else
			Log.d("ORLocationProvider", "umm locator issue?");

		// Falls back to a direct locator read when no broadcast has filled the cache yet; the
		// result can still be null.
		if (getInstance().currentLocation == null) {
			getInstance().currentLocation = getInstance().locator.getLocation();
		}

		return getInstance().currentLocation;
	}

	/**
	 * A single receiver object on the singleton, so the instance registered in setReceiver is the
	 * same one unregistered in stopReceiver.
	 */
	public BroadcastReceiver freshLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// log whether locations come through
			getInstance().currentLocation = getInstance().locator.getLocation();
			if (getInstance().currentLocation != null)
				Log.d("ORLocationProvider", "got location");
			else
				Log.d("ORLocationProvider", "locator issue?");

		}
	};
}
