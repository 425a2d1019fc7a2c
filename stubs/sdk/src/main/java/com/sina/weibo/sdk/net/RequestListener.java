package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Weibo SDK's RequestListener: hears a service call's JSON answer or its error. */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
