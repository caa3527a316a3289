/*
 * Gson model of the error object, holding a numeric code and a message.
 */
package com.youzan.zanlog

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ErrorRes(
    @SerializedName("code") var code: Int, @SerializedName("msg") var msg: String
)
