/*
 * Kept Gson bundle of behaviour tracks for verification, with a default on every parameter, so
 * @JvmOverloads lets Java build it from any leading subset of arguments, down to none, and get
 * empty lists and default objects for the rest.
 */
package com.youzan.mobile.account.model.login

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BehaviorVerificationData @JvmOverloads constructor(
    @SerializedName("touchData") val touchData: TouchData = TouchData(),
    @SerializedName("gyroscopeTrack") val gyroscopeTrack: List<GyroscopeTrack> = emptyList(),
    @SerializedName("speedTrack") val speedTrack: List<SpeedTrack> = emptyList(),
    @SerializedName("clickAreaData") val clickAreaData: List<ClickAreaData> = emptyList(),
    @SerializedName("getPageExposureTime") val getPageExposureTime: GetPageExposureTime = GetPageExposureTime()
)
