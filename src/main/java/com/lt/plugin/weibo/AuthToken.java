package com.lt.plugin.weibo;

import com.lt.plugin.IPluginModel;

/**
 * The token of a Weibo login; the page gets it as JSON.
 */
public class AuthToken implements IPluginModel {
    /**
     * Plain public fields with no checks; any of them may stay null or zero.
     */
    public String uid;
    public long expiresTime;
    public String phoneNum;
    public String refreshToken;
    public String token;
}
