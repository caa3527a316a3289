/*
 * Answers getLogDir with the app's log directory path from AppUtil.getLogsFileDir, wrapped in a
 * success result. It reads no arguments and has no error reply path.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.AppUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INLoggerDirPathHandler(context: Context) : INBaseMethodHandler(context) {

    override fun getMethodName() = "getLogDir"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.jsonSuccess(
            INChannelResult.success(AppUtil.getLogsFileDir(context))
        )
    }

}
