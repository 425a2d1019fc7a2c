package com.norvitix.android.cn.service;

import android.content.Context;

/**
 * This interface is used to provide methods to determine whether the Android device has connected to network successfully.
 *
 */
public interface HttpConnectionService {



    /**
     * Check the Internet status whether connected
     * @param context
     */
    boolean checkInternetConnection(Context context);


    /**
     * Returns the flag that was last set through updateShowNoNetworkPrompt.
     */
    boolean isShowingNoNetworkPrompt();

    void updateShowNoNetworkPrompt(boolean bool);
}
