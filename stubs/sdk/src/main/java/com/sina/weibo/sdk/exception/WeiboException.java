package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's WeiboException (unchecked, as in the SDK); the message is the service's JSON error. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
