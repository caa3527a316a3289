package com.youzan.mobile.account.remote.response

import com.google.gson.annotations.SerializedName

/**
 * A slide puzzle: the background, the piece, and the piece's top on a 316 px high background.
 */
data class CaptchaObtainInfoResult(
    @SerializedName("bigUrl") val bigUrl: String = "",
    @SerializedName("smallUrl") val smallUrl: String = "",
    @SerializedName("cy") val cy: Int = 0
)

data class CaptchaObtainInfoResponse(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("msg") val msg: String = "default message",
    @SerializedName("data") val data: CaptchaObtainInfoResult = CaptchaObtainInfoResult()
) {
    fun ok() = code == 0

    fun realData() = data
}
