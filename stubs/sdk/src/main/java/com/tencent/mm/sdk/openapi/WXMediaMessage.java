package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXMediaMessage: a message holding what is shared. */
public class WXMediaMessage {
    public WXTextObject mediaObject;
    public String description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(WXTextObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
