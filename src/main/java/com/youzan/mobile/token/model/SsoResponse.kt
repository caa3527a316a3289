package com.youzan.mobile.token.model

import com.google.gson.annotations.SerializedName

/**
 * Gson envelope. Fields absent from the JSON keep code 0 and a null message and data.
 */
class SsoResponse<T> {

    @SerializedName("code")
    var code: Int = 0

    /* Accepts both "msg" and "message" as the error message field */
    @SerializedName(value = "msg", alternate = ["message"])
    var errMessage: String? = null

    @SerializedName("data")
    var data: T? = null

}
