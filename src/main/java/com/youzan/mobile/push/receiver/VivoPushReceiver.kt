/*
 * Receives vivo push callbacks. A clicked notification's "content" parameter goes to
 * ZanPush.messageProcessorDelegate tagged with VivoPushConnection.passway, and a new regId is
 * passed to VivoPushConnection.triggerTokenEvent.
 */
package com.youzan.mobile.push.receiver

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.youzan.mobile.push.ZanPush
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.connection.VivoPushConnection

@Keep
class VivoPushReceiver : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context?, upsNotificationMessage: UPSNotificationMessage?) {
        upsNotificationMessage ?: return
        val params = upsNotificationMessage.params ?: return
        // Nothing is forwarded when the message, its params, the content value, the context or the
        // delegate is missing, or when the content is empty.
        if (params.containsKey("content")) {
            val content = params["content"]
            if (TextUtils.isEmpty(content)) {
                return
            }

            val delegate = ZanPush.messageProcessorDelegate
            if (delegate != null && context != null && content != null) {
                delegate.onNotificationMessageClicked(context, content, VivoPushConnection.passway)
            }
        }
    }

    /**
     * @param context 应用的Context
     * @param regId vivo推送服务端生成的regId
     */
    override fun onReceiveRegId(context: Context?, regId: String?) {
        // Empty or null ids are logged and dropped, which also keeps the !! below from throwing.
        if (TextUtils.isEmpty(regId)) {
            ZanPushLogger.appendlog("VivoPushReceiver onReceiveRegId is empty")
            return
        }
        ZanPushLogger.appendlog("VivoPushReceiver onReceiveRegId: $regId")
        VivoPushConnection.triggerTokenEvent(regId!!)
    }
}
