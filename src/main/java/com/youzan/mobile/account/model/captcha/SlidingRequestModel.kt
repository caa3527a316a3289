/*
 * Gson request body that pairs integer cx and cy and a float scale with the recorded sliding
 * events.
 */
package com.youzan.mobile.account.model.captcha

import com.google.gson.annotations.SerializedName

data class SlidingRequestModel(
    @SerializedName("cx") val cx: Int,
    @SerializedName("cy") val cy: Int,
    @SerializedName("scale") val scale: Float,
    @SerializedName("slidingEvents") val slidingEvents: List<SlidingEvent>
)
