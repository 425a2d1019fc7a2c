/*
 * Lazily created single-instance push service that stores a callback but performs no registration:
 * registerPushService returns false for every input, and this class never invokes the callback.
 */
package com.norvitix.android.cn.service.impl;

import com.norvitix.android.cn.service.PushMessageService;
import com.norvitix.android.cn.service.callback.PushMessgaeServiceCallback;

public class JPushMessageServiceImpl implements PushMessageService {

    private static JPushMessageServiceImpl jPushMessageServiceImpl;

    private PushMessgaeServiceCallback callback;

    private JPushMessageServiceImpl() {

    }


    public static JPushMessageServiceImpl getInstance() {
        if (jPushMessageServiceImpl == null) {
            jPushMessageServiceImpl = new JPushMessageServiceImpl();
        }
        return jPushMessageServiceImpl;
    }

    /**
     * Returns the callback last passed to setCallback, or null if none was set.
     */
    public PushMessgaeServiceCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(PushMessgaeServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean registerPushService(Object registerInformationObject) {

        return false;
    }


}
