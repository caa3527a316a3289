/*
 * Kept Gson model of one touch event, with its touches under "touches" and its time under key "t".
 */
package com.youzan.mobile.account.model.login

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BehaviorTouchEvent @JvmOverloads constructor(
    @SerializedName("touches") val touches: List<Touch> = emptyList(),
    @SerializedName("t") val touchTime: Long = 0
)
