/*
 * Gson-mapped sliding-check response whose code defaults to -1; nodeError() simply returns the
 * answer of the nested data.
 */
package com.youzan.mobile.account.model.captcha

import com.google.gson.annotations.SerializedName

data class SlidingCheckResponse(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("msg") val msg: String = "default message",
    @SerializedName("data") val data: SlidingCheckData = SlidingCheckData()
) {
  fun nodeError(): Boolean {
    return data.nodeError()
  }
}
