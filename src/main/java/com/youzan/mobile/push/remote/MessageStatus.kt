/*
 * Lists the delivery states of a pushed message, each pairing a numeric value with a description
 * text, and @Keep stops shrinking from renaming the constants.
 */
package com.youzan.mobile.push.remote

import androidx.annotation.Keep

@Keep
enum class MessageStatus(
        val value: Int,
        val message: String
) {
    SUCCESS(0, "推送成功"),
    SUCCESS_OFFLINE(1, "发送成功，设备离线"),//离线
    FAILED(2, "推送失败"),
    REMOTE_ERROR(3, "发送失败，推送服务器异常"),
    SUBMIT_SUCCESS_NO_CLICK(4, "推送成功，终端发送回执，用户未点击"),
    CLICKED(5, "推送成功，用户已点击"),
    SUBMIT_NOTIFICATION_SUCCESS_NO_CLICK(6, "终端发送回执，本地终端推送发送成功")
}
