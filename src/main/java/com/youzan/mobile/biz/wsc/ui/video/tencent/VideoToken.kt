/*
 * Carries the video path, upload token and upload API URL, which Gson maps from the same-named
 * JSON fields.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VideoToken(
    @SerializedName("videoPath")
    val videoPath: String,
    @SerializedName("uploadToken")
    val uploadToken: String,
    @SerializedName("uploadApiUrl")
    val uploadApiUrl: String
)
