package com.youzan.mobile.account.uic

import com.google.gson.annotations.SerializedName

/**
 * Envelope of the SSO replies.
 */
class SSOResponse<T> {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName(value = "msg", alternate = ["message"])
    var errMessage: String? = null

    @SerializedName("data")
    var data: T? = null
}
