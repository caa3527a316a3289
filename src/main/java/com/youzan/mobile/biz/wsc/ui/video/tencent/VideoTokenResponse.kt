/*
 * Wraps the nullable VideoToken read from the JSON "response" field, as a BaseResponse subclass.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.youzan.mobile.remote.response.BaseResponse

@Keep
data class VideoTokenResponse(
    @SerializedName("response")
    val videoToken: VideoToken?
) : BaseResponse()
