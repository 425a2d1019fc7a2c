package com.tencent.connect;

import android.content.Context;

import com.norvitix.stubs.SignInAccount;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for QQ Connect's UserInfo (sign-in): answers the signed-in account's profile, its name. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getAccessToken() == null) {
            listener.onError(new UiError());
            return;
        }
        try {
            // Answers at once with only ret and nickname, while QQ Connect fetches the profile
            // online.
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", SignInAccount.name()));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
