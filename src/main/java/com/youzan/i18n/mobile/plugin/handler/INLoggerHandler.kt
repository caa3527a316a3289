/*
 * Forwards a log line from Flutter's "nativeLog" method into XLog at the requested level. The call
 * then reports success whenever a message argument is present.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.elvishew.xlog.XLog
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INLoggerHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INLoggerHandler"
        const val ARGUMENT_KEY_LEVEL = "level"
        const val ARGUMENT_KEY_MESSAGE = "message"
    }

    override fun getMethodName(): String = "nativeLog"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val level = call.argument<String>(ARGUMENT_KEY_LEVEL)
        val message = call.argument<String>(ARGUMENT_KEY_MESSAGE)
        // A missing message is the only rejected input. A null or unrecognised level still logs
        // through the else branch, so level "fatal" ends up in XLog.d.
        if (message == null) {
            jsonError(result, INChannelResult.argumentInvalid())
            return
        }
        try {
            when(level) {
                "verbose" -> XLog.v(message)
                "debug" -> XLog.d(message)
                "info" -> XLog.i(message)
                "warning" -> XLog.w(message)
                "error" -> XLog.e(message)
                else -> XLog.d(message)
            }
        } catch (exc: Exception) {
            INLogUtil.e("log print failed")
        } finally {
            // Because this runs in finally, the Flutter result is answered with success even when
            // XLog throws. That failure is only written to INLogUtil, and the caller never sees
            // it.
            jsonSuccess(result, INChannelResult.success())
        }
    }
}
