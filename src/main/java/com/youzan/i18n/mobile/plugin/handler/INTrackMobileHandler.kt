/*
 * Handles the Flutter channel method setTrackMobile. When a mobile argument is present it is
 * passed to the analytics instance for this context and the call is answered with success. A
 * missing or null value gets an argument-invalid error and sets nothing.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.INLogUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设置手机号
 * 如果用户填写了信息请尽量带上
 *
 * params:
 *  mobile    手机号
 */
class INTrackMobileHandler(context: Context) : INBaseMethodHandler(context) {
    override fun getMethodName(): String {
        return "setTrackMobile"
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val mobile: String? = call.argument(ARGUMENT_KEY_MOBILE)
        // An empty string is not null, so it is still passed to setMobile; only an absent or null
        // argument reaches the error branch, which replies with the error and then logs it.
        if (mobile != null) {
            INLogUtil.d("$TAG: mobile set success $mobile")
            AnalyticsAPI.get(context).setMobile(mobile)
            result.jsonSuccess(INChannelResult.success())
        } else {
            result.jsonError(INChannelResult.argumentInvalid())
            INLogUtil.d("$TAG: mobile is null")
        }
    }

    companion object {

        const val TAG = "INTrackMobileHandler"

        const val ARGUMENT_KEY_MOBILE = "mobile"

    }
}
