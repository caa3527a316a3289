/*
 * Gson model holding only the access_token field of a response.
 */
package com.youzan.mobile.account.model;

import com.google.gson.annotations.SerializedName;

public class TokenModel {
    @SerializedName("access_token")
    public String accessToken;
}
