/*
 * Wraps a business message processor. Clicks and arrivals are first reported to PushRemoteService
 * under the message's uniqueId, then logged and passed on unchanged. Pass-through messages are
 * only logged and forwarded.
 */
package com.youzan.mobile.push

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.youzan.mobile.push.remote.MessageStatus
import com.youzan.mobile.push.remote.PushRemoteService
import com.youzan.mobile.zanlog.Log

/**
 * Description:消息处理的代理类
 */
@Keep
internal class MessageProcessorDelegate(private val messageProcessor: BusinessMessageProcessor) : BusinessMessageProcessor {


    override fun onNotificationMessageClicked(context: Context, messageData: String, passway: String) {
        // parseUID here is the interface default on this delegate, not any override on the wrapped
        // processor. Messages with no usable uniqueId skip the status report but still reach the
        // business handler.
        val uid = parseUID(messageData)
        if (!TextUtils.isEmpty(parseUID(messageData))) {
            PushRemoteService.updateStatus(context, uid ?: "", MessageStatus.CLICKED)
        }

        Log.i(ZanPushLogger.TAG, "new clickMessage from $passway, message = $messageData")
        messageProcessor.onNotificationMessageClicked(context, messageData, passway)
    }


    override fun onNotificationMessageArrived(context: Context, messageData: String, passway: String) {
        val uid = parseUID(messageData)
        if (!TextUtils.isEmpty(parseUID(messageData))) {
            // An arrival is recorded as submitted but not yet clicked; a later click reports
            // CLICKED for the same uniqueId.
            PushRemoteService.updateStatus(context, uid ?: "", MessageStatus.SUBMIT_SUCCESS_NO_CLICK)
        }

        Log.i(ZanPushLogger.TAG, "new arrivedMessage form $passway, message = $messageData")
        messageProcessor.onNotificationMessageArrived(context, messageData, passway)
    }


    override fun onReceivePassThroughMessage(context: Context, messageData: String, passway: String) {
        Log.i(ZanPushLogger.TAG, "new passThroughMessage from $passway, message = $messageData")
        messageProcessor.onReceivePassThroughMessage(context, messageData, passway)
    }
}
