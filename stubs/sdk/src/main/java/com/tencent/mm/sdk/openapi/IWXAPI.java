package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPI (a share service). */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
