/*
 * Receives Getui SDK callbacks and forwards them. The client id becomes a token through
 * GetuiPushConnection.triggerTokenEvent, while pass-through data and notification arrival and
 * click content go to ZanPush.messageProcessorDelegate tagged with GetuiPushConnection.passway.
 * Each forwarding method returns without action when the context, the message or its body is null,
 * and does nothing when no delegate is set. The pid, online state and command result callbacks are
 * left empty.
 */
package com.youzan.mobile.push.receiver

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.youzan.mobile.push.ZanPush
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.connection.GetuiPushConnection

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
@Keep
class GetuiIntentService : GTIntentService() {

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveMessageData(
        context: Context?,
        msg: GTTransmitMessage?
    ) {
        if (context == null || msg == null) {
            return
        }
        // The payload is raw bytes, decoded with the platform default charset before it reaches
        // the delegate.
        val payload = msg.payload ?: return
        ZanPush.messageProcessorDelegate?.onReceivePassThroughMessage(
            context,
            String(payload),
            GetuiPushConnection.passway
        )
    }

    override fun onReceiveClientId(context: Context?, clientid: String?) {
        ZanPushLogger.appendlog("Getui get token: $clientid")
        // An empty or null client id is logged but not forwarded; the !! is reached only after the
        // emptiness check has ruled out null.
        if (!TextUtils.isEmpty(clientid)) {
            GetuiPushConnection.triggerTokenEvent(clientid!!)
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(
        context: Context?,
        msg: GTNotificationMessage?
    ) {
        if (context == null || msg == null) {
            return
        }
        val content = msg.content ?: return
        ZanPush.messageProcessorDelegate?.onNotificationMessageArrived(
            context,
            content,
            GetuiPushConnection.passway
        )
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        msg: GTNotificationMessage?
    ) {
        if (context == null || msg == null) {
            return
        }
        val content = msg.content ?: return
        ZanPush.messageProcessorDelegate?.onNotificationMessageClicked(
            context,
            content,
            GetuiPushConnection.passway
        )
    }
}
