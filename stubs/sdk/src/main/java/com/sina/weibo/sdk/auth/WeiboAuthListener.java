package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's WeiboAuthListener: hears how a sign-in ended. */
public interface WeiboAuthListener {
    /** values holds access_token, expires_in and uid. */
    void onComplete(Bundle values);

    void onCancel();
}
