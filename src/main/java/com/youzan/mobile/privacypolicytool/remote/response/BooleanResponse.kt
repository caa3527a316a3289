/*
 * Extends BaseResponse with a nullable Boolean read from the JSON key "response", which stays null
 * if the key is absent.
 */
package com.youzan.mobile.privacypolicytool.remote.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep
class BooleanResponse : BaseResponse() {

    @SerializedName("response")
    var response : Boolean? = null
}
