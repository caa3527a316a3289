package com.youzan.mobile.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the account info call returns it.
 */
public class AccountInfoModel {
    @SerializedName("account_id")
    public long accountId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("country_code")
    public String countryCode;
}
