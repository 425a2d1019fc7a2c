package com.tencent.connect.auth;

/** Stand-in for QQ Connect's QQToken: the signed-in account's open id and token. */
public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
