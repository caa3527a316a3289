/*
 * Gson envelope of the account info call. The account sits under response.account, and either
 * level is null when the server omits it.
 */
package com.youzan.mobile.account.remote.response;

import com.youzan.mobile.account.model.AccountInfoModel;

import com.google.gson.annotations.SerializedName;
import com.youzan.mobile.remote.response.BaseResponse;

public class AccountInfoResponse extends BaseResponse {
    @SerializedName("response")
    public Response response;

    public static class Response {
        @SerializedName("account")
        public AccountInfoModel account;
    }
}
