/*
 * Gson shape of the token reply: the token inside "response" on success, or an error code under
 * "error_response".
 */
package com.youzan.mobile.zanuploader.http.response;

import com.google.gson.annotations.SerializedName;

public class PublicTokenResponse {
    public Token response;
    @SerializedName("error_response")
    public ErrorResponse errorResponse;

    public static class Token {
        public String uploadToken;
    }

    public static class ErrorResponse {
        public int code;
    }
}
