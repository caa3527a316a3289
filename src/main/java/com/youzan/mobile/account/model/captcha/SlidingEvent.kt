package com.youzan.mobile.account.model.captcha

import com.google.gson.annotations.SerializedName

/**
 * One sample of a drag: the piece's offset (560-unit wide coordinates) and when it was there.
 */
data class SlidingEvent(
    @SerializedName("x") val x: Int,
    @SerializedName("t") val t: Long
)
