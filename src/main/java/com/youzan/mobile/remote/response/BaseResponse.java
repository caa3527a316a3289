/*
 * Gson maps a gateway reply onto this base class, and errorResponse is set only when the reply
 * holds error_response.
 */
package com.youzan.mobile.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * Carmen gateway reply: a failed call carries error_response.
 */
public class BaseResponse {

    @SerializedName("error_response")
    public ErrorResponse errorResponse;

    public static class ErrorResponse {
        /**
         * Stays -1 when the error carries no code, because Gson builds the object through its
         * no-argument constructor.
         */
        public int code = -1;
        @SerializedName("sub_code")
        public int subCode;
        @SerializedName("sub_data")
        public String subData;
        @SerializedName("sub_msg")
        public String subMsg;
        public String msg;
    }
}
