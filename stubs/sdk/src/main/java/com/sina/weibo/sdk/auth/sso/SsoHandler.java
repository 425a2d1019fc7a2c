package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.stubs.SignInAccount;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler (sign-in): authorize signs in the account the sns.account.* settings name and
 * answers with the token made from its id; with none set the user cancels.
 */
public class SsoHandler {
    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    public void authorize(WeiboAuthListener listener) {
        String id = SignInAccount.id();
        if (id == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", SignInAccount.token());
        values.putString("expires_in", "157679999");
        values.putString("uid", id);
        listener.onComplete(values);
    }

    /** The stand-in answers at once, so no result comes back through the activity. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
