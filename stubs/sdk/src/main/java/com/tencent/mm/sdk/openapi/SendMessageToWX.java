package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's SendMessageToWX: a request to share a message to a chat or to Moments. */
public final class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;

        /** Writes the request into the bundle WeChat is started with. */
        public void toBundle(Bundle bundle) {
            bundle.putInt("_wxapi_command_type", 2);
            bundle.putString("_wxapi_basereq_transaction", transaction);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            if (message != null) {
                bundle.putString("_wxobject_description", message.description);
                if (message.mediaObject != null) {
                    bundle.putString("_wxtextobject_text", message.mediaObject.text);
                }
            }
        }
    }
}
