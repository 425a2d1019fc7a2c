/*
 * Contract for a push provider: registration takes provider-specific input, and results are
 * reported through a callback.
 */
package com.norvitix.android.cn.service;

import com.norvitix.android.cn.service.callback.PushMessgaeServiceCallback;

public interface PushMessageService {

    void setCallback(PushMessgaeServiceCallback callback);

    boolean registerPushService(Object registerInformationObject);
}
