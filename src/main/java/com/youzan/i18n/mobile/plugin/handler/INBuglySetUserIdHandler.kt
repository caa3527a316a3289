/*
 * Handles setBuglyUserId by passing the userId argument to CrashReport.setUserId and replying
 * success. Debug builds skip the call but still reply success.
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
 * 此处代码会在release包中工作，debug包中禁用
 */
class INBuglySetUserIdHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INBuglySetUserIdHandler"

        const val ARGUMENT_KEY_ID = "userId"
    }

    override fun getMethodName() = "setBuglyUserId"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (AppUtil.isApkInDebug(context)) {
            INLogUtil.d("$TAG: current mode is debug")
            result.jsonSuccess(INChannelResult.success())
            return
        }

        // A missing userId becomes the empty string instead of an argument error, so the id is set
        // to "" and the call still replies success.
        val cUserId: String = call.argument(ARGUMENT_KEY_ID) ?: ""
        CrashReport.setUserId(cUserId)
        result.jsonSuccess(INChannelResult.success())
        INLogUtil.d("$TAG: set user id $cUserId")
    }

}
