/*
 * Callback contract for business code that handles push messages, where passway names the channel
 * that delivered the message.
 */
package com.youzan.mobile.push

import android.content.Context
import org.json.JSONObject

/**
 * Description:业务层消息处理器
 */
interface BusinessMessageProcessor {

    /**
     * 点击通知消息时
     */
    fun onNotificationMessageClicked(context: Context, messageData: String, passway: String)

    /**
     * 收到通知消息时
     */
    fun onNotificationMessageArrived(context: Context, messageData: String, passway: String)

    /**
     * 收到透传消息时
     */
    fun onReceivePassThroughMessage(context: Context, messageData: String, passway: String)

    /**
     * Reads the string field uniqueId from the message JSON. Malformed JSON, a missing key or a
     * non-string value such as a number gives null.
     */
    fun parseUID(data: String): String? {
        return try {
            JSONObject(data).get("uniqueId") as String
        } catch (ex: Exception) {
            null
        }
    }
}
