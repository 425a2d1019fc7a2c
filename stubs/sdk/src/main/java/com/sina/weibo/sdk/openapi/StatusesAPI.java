package com.sina.weibo.sdk.openapi;

import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Weibo SDK's StatusesAPI (a share service): a post is kept in memory and in the log; nothing is sent. */
public class StatusesAPI {
    /** Every post, oldest first. */
    public static final List<String> POSTS = Collections.synchronizedList(new ArrayList<String>());

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void update(String content, String latitude, String longitude, RequestListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("{\"error_code\":21327,\"error\":\"expired_token\"}"));
            return;
        }
        POSTS.add(content);
        Log.d("Weibo", "post " + content);
        try {
            listener.onComplete(new JSONObject().put("id", POSTS.size()).put("text", content).toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
