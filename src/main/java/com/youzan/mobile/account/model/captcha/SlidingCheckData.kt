package com.youzan.mobile.account.model.captcha

import com.google.gson.annotations.SerializedName

data class SlidingCheckData(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("nodeError") val isNodeError: Boolean = false
) {
    /**
     * The check could not reach its node, so it says nothing about the user.
     */
    fun nodeError(): Boolean = isNodeError
}
