/*
 * Turns connectivity-change broadcasts into a CONNECTED or NOT_CONNECTED state and pushes that
 * state to every registered callback. The creator supplies the callback map, listening flag and
 * initial state through the constructor. On each broadcast, onReceive overwrites the receiver's
 * own state fields from the intent extras. Callers therefore learn of changes only through the
 * callbacks.
 */
package com.norvitix.android.cn.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norvitix.android.cn.item.NetworkConnectivityListener;
import com.norvitix.android.cn.item.callback.NetworkConnectivityCallback;
import com.norvitix.android.cn.util.LogController;

import java.util.HashMap;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * Debug flag; when true, each accepted broadcast is logged with its network details.
     */
    private boolean DBG = false;

    private boolean mListening;
    
    /** Notify the objects that created this. */
    private HashMap<NetworkConnectivityCallback, Integer> mCallbacks = new HashMap<NetworkConnectivityCallback, Integer>();

    private NetworkConnectivityListener.State mState;

    private NetworkInfo mNetworkInfo;
    private NetworkInfo mOtherNetworkInfo;
    private String mReason;
    private boolean mIsFailover;
    
	/**
	 * The callback map is stored by reference, so callbacks the creator adds or removes later are
	 * seen on the next broadcast; only its keys are used.
	 */
	public ConnectivityBroadcastReceiver(boolean isListening,
			HashMap<NetworkConnectivityCallback, Integer> callbacks,
			NetworkConnectivityListener.State mstate, NetworkInfo _mNetworkInfo,
			NetworkInfo _mOtherNetworkInfo) {
		super();
		mListening = isListening;
		mCallbacks = callbacks;
		mState = mstate;
		mNetworkInfo = _mNetworkInfo;
		mOtherNetworkInfo = _mOtherNetworkInfo;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogController.log("ConnectivityBroadCastReceive");
		String action = intent.getAction();

        LogController.log("networkConection");
        // Broadcasts with another action, or arriving while not listening, are dropped before any
        // state change or callback; mListening is only set here in the constructor.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) == false ||
                mListening == false) {
            return;
        }
        LogController.log("networkConection");

		// The extra defaults to false, so an intent without it is reported as CONNECTED.
		boolean noConnectivity =
            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        
        LogController.log("noConnectivity" + noConnectivity);
        if (noConnectivity) {
            mState = NetworkConnectivityListener.State.NOT_CONNECTED;
            LogController.log("mState" + mState);
        } else {
            mState = NetworkConnectivityListener.State.CONNECTED;
            LogController.log("mState" + mState);
        }
        LogController.log("networkConection");
        
        
        // Network info, reason and failover flag are read here but used only by the debug log
        // below.
        mNetworkInfo = (NetworkInfo)intent.getParcelableExtra
            (ConnectivityManager.EXTRA_NETWORK_INFO);

        mOtherNetworkInfo = (NetworkInfo) intent.getParcelableExtra
        		(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        mIsFailover =
            intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

        if (DBG) {
            Log.d("NetworkConnectivityListener", "onReceive(): mNetworkInfo=" + mNetworkInfo + 
                    " mOtherNetworkInfo = "
                    + (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo +
                            " noConn=" + noConnectivity) + " mState=" + mState.toString());
        }
        
        // Every callback key receives the same state; HashMap iteration order is unspecified, so
        // callbacks run in no fixed order.
        for (NetworkConnectivityCallback target : mCallbacks.keySet()) {
            target.networkConnectivityCallback(mState);
        }
	}
}
