/*
 * Answers whether the device has a network connection by delegating to NetworkConnective, and
 * keeps a flag for whether a no-network prompt is showing, which callers set and read themselves.
 */
package com.norvitix.android.cn.service.impl;

import android.content.Context;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.service.HttpConnectionService;
import com.norvitix.android.cn.util.NetworkConnective;

/**
 * This implementation is {@link HttpConnectionService}.
 */
public class HttpConnectionServiceImpl implements HttpConnectionService {
    private NorvitixApp application;
    /**
     * Only updateShowNoNetworkPrompt changes it; nothing here shows or hides a prompt.
     */
    boolean shownNoInternetPrompt = false;

    public HttpConnectionServiceImpl(NorvitixApp application) {
        this.application = application;
    }


    /**
     * This method determined if Android successfully connected to Internet
     */
    @Override
    public boolean checkInternetConnection(Context c) {

        boolean hasNetwork = NetworkConnective.checkNetwork(c);
        return hasNetwork;
    }

    @Override
    public boolean isShowingNoNetworkPrompt() {
        return shownNoInternetPrompt;
    }

    @Override
    public void updateShowNoNetworkPrompt(boolean bool) {
        shownNoInternetPrompt = bool;
    }

}
