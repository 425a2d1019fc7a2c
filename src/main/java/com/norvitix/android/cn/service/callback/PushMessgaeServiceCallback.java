/*
 * Receives the push registration id and incoming push message objects.
 */
package com.norvitix.android.cn.service.callback;

public interface PushMessgaeServiceCallback {

    void onRegistered(String registerId);

    void onMessage(Object message);
}
