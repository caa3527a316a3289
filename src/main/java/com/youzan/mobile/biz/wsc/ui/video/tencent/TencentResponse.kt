package com.youzan.mobile.biz.wsc.ui.video.tencent

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TencentResponse(
    @SerializedName("mediaId")
    val mediaId: Long
)
