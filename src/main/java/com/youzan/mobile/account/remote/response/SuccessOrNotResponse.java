package com.youzan.mobile.account.remote.response;

import com.google.gson.annotations.SerializedName;
import com.youzan.mobile.remote.response.BaseResponse;

public class SuccessOrNotResponse extends BaseResponse {
    @SerializedName("response")
    public Response response;

    public static class Response {
        @SerializedName("is_success")
        public boolean success;
    }

    /**
     * Whether the server reports success; a reply without "response" counts as no success.
     */
    public boolean isSuccessful() {
        return response != null && response.success;
    }
}
