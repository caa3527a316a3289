/*
 * Gson model of a token reply: the JSON "data" object fills Data, and its "access_token" becomes
 * accessToken; each stays null when absent.
 */
package com.youzan.mobile.config.remote

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep
class AccessTokenResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("access_token")
        var accessToken: String? = null
    }
}
