/*
 * Starts in the UNKNOWN state and builds a ConnectivityBroadcastReceiver from its fields. Java
 * passes the current values, so the receiver gets false, UNKNOWN and two nulls, along with this
 * same callback map instance. Reassigning these fields here later does not change what the
 * receiver holds.
 */
package com.norvitix.android.cn.item;

import android.net.NetworkInfo;

import com.norvitix.android.cn.broadcast.ConnectivityBroadcastReceiver;
import com.norvitix.android.cn.item.callback.NetworkConnectivityCallback;
import com.norvitix.android.cn.util.LogController;

import java.util.HashMap;

public class NetworkConnectivityListener {

	private ConnectivityBroadcastReceiver mReceiver;

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	private HashMap<NetworkConnectivityCallback, Integer> mCallbacks = new HashMap<NetworkConnectivityCallback, Integer>();
	private NetworkInfo mNetworkInfo;
	private NetworkInfo mOtherNetworkInfo;
	private boolean mListening;
	private NetworkConnectivityListener.State mState;

	public NetworkConnectivityListener() {
		LogController.log("startlistener");
		mState = NetworkConnectivityListener.State.UNKNOWN;
		mReceiver = new ConnectivityBroadcastReceiver(mListening, mCallbacks,
				mState, mNetworkInfo, mOtherNetworkInfo);
	}
}
