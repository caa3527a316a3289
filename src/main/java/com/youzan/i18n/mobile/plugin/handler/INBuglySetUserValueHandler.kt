/*
 * Handles setBuglyUserValue by storing one key/value pair from Flutter as Bugly user data through
 * CrashReport.putUserData, then replying success. As in the other Bugly handlers, debug builds
 * skip the write and still reply success.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.AppUtil
import com.youzan.i18n.mobile.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 此处代码会在release包中工作，debug包中不工作
 */
class INBuglySetUserValueHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "BuglyUserValueHandler"

        const val ARGUMENT_KEY_KEY = "key"
        const val ARGUMENT_KEY_VALUE = "value"
    }

    override fun getMethodName() = "setBuglyUserValue"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (AppUtil.isApkInDebug(context)) {
            INLogUtil.d("$TAG: current mode is debug")
            result.jsonSuccess(INChannelResult.success())
            return
        }

        // A missing key or value defaults to the empty string and nothing is validated, so a call
        // with no arguments stores an empty key with an empty value.
        val key: String = call.argument(ARGUMENT_KEY_KEY) ?: ""
        val value: String = call.argument(ARGUMENT_KEY_VALUE) ?: ""
        CrashReport.putUserData(context, key, value)
        result.jsonSuccess(INChannelResult.success())
        INLogUtil.d("$TAG: set user value $key : $value")
    }

}
