/*
 * Gson model of a sign-in. AccountStore.save writes its tokens and expiry, then stores sessionId
 * through saveSessionId.
 */
package com.youzan.mobile.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens and session of a sign-in.
 */
public class SignInModel {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("session_id")
    public String sessionId;
}
