/*
 * Reports whether a Wi-Fi or mobile connection is up, querying ConnectivityManager on every call.
 */
package com.norvitix.android.cn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnective {
	/**
	 * These static fields are overwritten on each call and shared by all callers, so they hold
	 * only the latest query.
	 */
	private static ConnectivityManager connectManager;
	private static NetworkInfo wifi, mobile;
	/**
	 * Wi-Fi is checked before mobile, and only a fully connected network counts, so a network that
	 * is still connecting gives false; other network types are not checked.
	 */
	public static boolean checkNetwork(Context context){
		connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		mobile=connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		wifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		
		if(wifi != null ){
			if(wifi.isConnectedOrConnecting() && wifi.isConnected()){
				return true;
			}
		}
		
		if(mobile != null ){
			if(mobile.isConnectedOrConnecting() && mobile.isConnected()){
				return true;
			}
		}
		
		return false;
	}
}
