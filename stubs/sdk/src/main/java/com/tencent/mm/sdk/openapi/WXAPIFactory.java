package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (a share service): its API has WeChat installed and keeps the last request
 * it was sent (lastRequest) for a test to read; nothing is sent.
 */
public final class WXAPIFactory {
    /** The last request any API made here was sent. */
    public static volatile SendMessageToWX.Req lastRequest;

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d("WeChat", "registered " + id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastRequest = req;
                Log.d("WeChat", "request " + req.transaction + " scene " + req.scene);
                return true;
            }
        };
    }
}
