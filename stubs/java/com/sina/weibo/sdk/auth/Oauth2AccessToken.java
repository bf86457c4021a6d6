package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's login token, read from the Weibo app's result. */
public class Oauth2AccessToken {
    private final Bundle values;
    private final long expiresTime;

    public Oauth2AccessToken(Bundle values) {
        this.values = values;
        // expires_in counts seconds from now.
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000L;
    }

    public String getUid() {
        return values.getString("uid");
    }

    public String getToken() {
        return values.getString("access_token");
    }

    public String getRefreshToken() {
        return values.getString("refresh_token");
    }

    public String getPhoneNum() {
        return values.getString("phone_num");
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
