/*
 * Bridges the Mi push SDK's callbacks into this library. Registration results become token or
 * error events on XiaomiPushConnection. Notification arrival, click and pass-through messages are
 * passed, with their content and XiaomiPushConnection.passway, to whatever
 * MessageProcessorDelegate ZanPush holds at that moment. Every callback does nothing on a null
 * context or message, and the message callbacks also do nothing when no delegate is set. @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.youzan.mobile.push.receiver

import android.content.Context

import androidx.annotation.Keep

import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.youzan.mobile.push.MessageProcessorDelegate
import com.youzan.mobile.push.ZanPush
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.connection.XiaomiPushConnection

@Keep
class XiaomiPushReceiver : PushMessageReceiver() {

    /*
     * call by system, do not invoke.
     */
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        context?.also {
            message?.also { m ->
                val token = m.commandArguments?.firstOrNull()
                val cmd = m.command
                // Only a register command with result code 0 counts, so a successful register can
                // reach triggerTokenEvent both here and from onReceiveRegisterResult.
                if (token != null && "register" == cmd
                        && 0L == m.resultCode) {
                    XiaomiPushConnection.triggerTokenEvent(token)
                }
            }
        }
    }

    /*
     * call by system, do not invoke.
     */
    override fun onNotificationMessageArrived(context: Context?, pushMessage: MiPushMessage?) {
        context?.also {
            pushMessage?.also { msg ->
                val delegate: MessageProcessorDelegate? = ZanPush.messageProcessorDelegate
                // The delegate is read again on every call, so a delegate set after startup still
                // gets later messages.
                delegate?.onNotificationMessageArrived(it, msg.content, XiaomiPushConnection.passway)
            }
        }
    }

    /*
     * call by system, do not invoke.
     */
    override fun onNotificationMessageClicked(context: Context?, pushMessage: MiPushMessage?) {
        context?.also {
            pushMessage?.also { msg ->
                val delegate: MessageProcessorDelegate? = ZanPush.messageProcessorDelegate
                delegate?.onNotificationMessageClicked(it, msg.content, XiaomiPushConnection.passway)
            }
        }
    }

    /*
     * call by system, do not invoke.
     */
    override fun onReceivePassThroughMessage(context: Context?, pushMessage: MiPushMessage?) {
        context?.also {
            pushMessage?.also { msg ->
                val delegate: MessageProcessorDelegate? = ZanPush.messageProcessorDelegate
                delegate?.onReceivePassThroughMessage(it, msg.content, XiaomiPushConnection.passway)
            }
        }
    }

    /*
     * call by system, do not invoke.
     */
    override fun onReceiveRegisterResult(context: Context?, pushCommandMessage: MiPushCommandMessage?) {
        if (context == null || pushCommandMessage == null) {
            return
        }
        if ("register" == pushCommandMessage.command) {
            // resultCode is a Long, and toInt() lets the Int literals below match, so 70000002L
            // becomes 70000002.
            when (pushCommandMessage.resultCode.toInt()) {
                0 -> {
                    // A success without a token argument fires no event but still returns, so no
                    // error is reported either.
                    pushCommandMessage.commandArguments?.firstOrNull()?.also { t ->
                        XiaomiPushConnection.triggerTokenEvent(t)
                    }
                    // success: no token error is reported
                    return
                }
                // The four listed codes each log a fixed text, and any other non-zero code logs
                // its code and reason.
                70000001 ->
                    ZanPushLogger.appendlog("MiPush: 由于网络原因导致的push连接失败。")
                70000002 ->
                    ZanPushLogger.appendlog("MiPush: push连接的认证失败。")
                70000003 ->
                    ZanPushLogger.appendlog("MiPush: 客户端的发给PUSH通道的消息格式不合法。")
                70000004 ->
                    ZanPushLogger.appendlog("MiPush: push内部状态错误，遇到此类错误请联系开发人员。")
                else -> ZanPushLogger.appendlog("MiPush: Fail register, code: ${pushCommandMessage.resultCode}," +
                        "resason: ${pushCommandMessage.reason}")
            }
            // Reached for every non-zero result after logging, with the SDK's reason string
            // wrapped in a Throwable.
            XiaomiPushConnection.triggerTokenError(Throwable(pushCommandMessage.reason))
        }
    }
}
