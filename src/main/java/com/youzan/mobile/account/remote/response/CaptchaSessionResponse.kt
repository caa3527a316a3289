/*
 * Models a captcha session reply parsed by Gson, where ok() treats only a code of zero as success.
 */
package com.youzan.mobile.account.remote.response

import com.google.gson.annotations.SerializedName

data class CaptchaSessionResponse(@SerializedName("code") val code: Int = -1,
                                  @SerializedName("msg") val msg: String = "default message",
                                  @SerializedName("data") val data: String = "") {
    fun ok() = code == 0
}
