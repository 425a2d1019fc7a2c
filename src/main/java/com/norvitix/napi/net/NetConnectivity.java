/*
 * Reports whether a network is usable, through the activity that ContentGetter.init stored; before
 * init it returns false.
 */
package com.norvitix.napi.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvitix.napi.stream.ContentGetter;

public class NetConnectivity extends ContentGetter {

	public static boolean connectionCheck() {

		boolean connectionState = false;

		if (NetConnectivity.activity != null) {
			ConnectivityManager conMgr = (ConnectivityManager) NetConnectivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			
			// True only when an active network exists, is available and is connected or
			// connecting.
			if( netInfo != null &&
				conMgr.getActiveNetworkInfo().isAvailable() &&
				netInfo.isAvailable() &&
				netInfo.isConnectedOrConnecting()) {
				connectionState = true;
			}
		}
		return connectionState;
	}

}
