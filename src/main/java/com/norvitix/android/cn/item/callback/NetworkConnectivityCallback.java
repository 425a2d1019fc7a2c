package com.norvitix.android.cn.item.callback;

import com.norvitix.android.cn.item.NetworkConnectivityListener;

/**
 * Implemented by whoever reacts to NetworkConnectivityListener state changes.
 */
public interface NetworkConnectivityCallback {
    /**
     * Notify the network connectivity status
     * @param state the current connectivity state
     */
    public void networkConnectivityCallback(NetworkConnectivityListener.State state);
}
