package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.stubs.SignInAccount;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for QQ Connect's Tencent (sign-in and share): login signs in the account the sns.account.* settings name
 * (with none set the user cancels) and answers with its open id and the token made from it; a share to QQ or Qzone is
 * logged, and nothing is sent.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String id = SignInAccount.id();
        if (id == null) {
            listener.onCancel();
            return;
        }
        token.setAccessToken(SignInAccount.token());
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", id).put("access_token", SignInAccount.token())
                    .put("expires_in", 7776000));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private static void share(String target, Bundle params, IUiListener listener) {
        Log.d("Tencent", "share to " + target + " " + params);
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }

    /** The stand-in answers its listeners at once, so no result comes back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
