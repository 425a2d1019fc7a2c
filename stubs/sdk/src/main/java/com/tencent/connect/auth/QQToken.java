package com.tencent.connect.auth;

/** Stand-in for QQ Connect's QQToken: the signed-in account's token, null when signed out. */
public class QQToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
