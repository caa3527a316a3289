/*
 * Gson model of the report reply: an optional error_response object and a boolean response flag.
 */
package com.youzan.zanlog

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BaseResponse(
    @SerializedName("error_response") var errorResponse: ErrorRes? = null,
    var response: Boolean = false
)
