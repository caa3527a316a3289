/*
 * Handles buglyReportException by forwarding an error reported from Flutter to
 * CrashReport.postException. In debug builds, as judged by AppUtil.isApkInDebug, it posts nothing
 * but still replies success, so Flutter callers see the same reply in both build types. Otherwise
 * a non-empty message is required, while cause and trace may be null.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.text.TextUtils
import com.tencent.bugly.crashreport.CrashReport
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.AppUtil
import com.youzan.i18n.mobile.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 此处代码会在release包中工作，debug包中禁用
 */
class INBuglyReportHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INBuglyReportHandler"

        const val ARGUMENT_KEY_MSG = "message"
        const val ARGUMENT_KEY_CAUSE = "cause"
        const val ARGUMENT_KEY_TRACE = "trace"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Checked before any argument is read, so in debug builds even a call with no message gets
        // success.
        if (AppUtil.isApkInDebug(context)) {
            INLogUtil.d("$TAG: current mode is debug")
            result.jsonSuccess(INChannelResult.success())
            return
        }

        val msg: String? = call.argument(ARGUMENT_KEY_MSG)
        val cause: String? = call.argument(ARGUMENT_KEY_CAUSE)
        val trace: String? = call.argument(ARGUMENT_KEY_TRACE)

        // TextUtils.isEmpty treats null and "" alike, so a missing message and an empty one both
        // get argument-invalid and nothing is posted.
        if (TextUtils.isEmpty(msg)) {
            result.jsonError(INChannelResult.argumentInvalid())
            INLogUtil.d("$TAG: crash post error")
        } else {
            // The success reply is sent only after postException returns.
            CrashReport.postException(
                4,
                msg,
                cause,
                trace,
                null
            )
            result.jsonSuccess(INChannelResult.success())
            INLogUtil.d("$TAG: crash post success")
        }
    }

    override fun getMethodName() = "buglyReportException"
}
