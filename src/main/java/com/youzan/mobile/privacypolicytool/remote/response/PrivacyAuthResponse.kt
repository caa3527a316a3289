/*
 * Extends BaseResponse with the privacy authorization object parsed from the JSON "response" key,
 * which is null if that key is missing.
 */
package com.youzan.mobile.privacypolicytool.remote.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep

class PrivacyAuthResponse : BaseResponse() {

    @SerializedName(value = "response")
    var privacyAuthDTO: PrivacyAuthDTO? = null

}
