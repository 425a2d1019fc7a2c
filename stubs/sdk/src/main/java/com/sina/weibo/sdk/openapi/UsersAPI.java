package com.sina.weibo.sdk.openapi;

import com.norvitix.stubs.SignInAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Weibo SDK's UsersAPI (sign-in): answers the signed-in account's profile, made from its id and name. */
public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(String uid, RequestListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("{\"error_code\":21327,\"error\":\"expired_token\"}"));
            return;
        }
        try {
            // Answers at once, without a network call, with only id, idstr, screen_name and name,
            // unlike Weibo's users/show.
            listener.onComplete(new JSONObject().put("id", uid).put("idstr", uid)
                    .put("screen_name", SignInAccount.name()).put("name", SignInAccount.name()).toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
