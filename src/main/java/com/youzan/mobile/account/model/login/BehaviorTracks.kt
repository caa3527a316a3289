/*
 * Gson data classes for the touch and sensor records of a user gesture. @Keep stops code shrinking
 * from removing or renaming these classes and fields, which Gson reads by reflection.
 */
package com.youzan.mobile.account.model.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Touch(
    @SerializedName("x") val x: Double,
    @SerializedName("y") val y: Double,
    @SerializedName("force") val force: Float
)

@Keep
data class TouchData @JvmOverloads constructor(
    @SerializedName("down") val down: BehaviorTouchEvent = BehaviorTouchEvent(),
    @SerializedName("up") val up: BehaviorTouchEvent = BehaviorTouchEvent()
)

/**
 * One sensor sample of a gesture (gyroscope or linear acceleration) and its timestamp.
 */
@Keep
data class SensorTrack(
    @SerializedName("x") val x: Float,
    @SerializedName("y") val y: Float,
    @SerializedName("z") val z: Float,
    @SerializedName("t") val t: Long
)

/**
 * Gyroscope and acceleration samples share one shape. The aliases only name which sensor a list
 * holds.
 */
typealias GyroscopeTrack = SensorTrack

typealias SpeedTrack = SensorTrack

@Keep
data class ClickAreaData(
    @SerializedName("left") val left: Int,
    @SerializedName("top") val top: Int,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("marginTop") val marginTop: Int,
    @SerializedName("marginRight") val marginRight: Int,
    @SerializedName("marginBottom") val marginBottom: Int,
    @SerializedName("marginLeft") val marginLeft: Int
)

@Keep
data class GetPageExposureTime @JvmOverloads constructor(
    @SerializedName("start") val start: Long = 0,
    @SerializedName("end") val end: Long = 0
)
