package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's WXTextObject: a text to share. */
public class WXTextObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }
}
