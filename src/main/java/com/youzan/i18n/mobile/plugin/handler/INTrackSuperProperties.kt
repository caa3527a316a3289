/*
 * Handles setContext. It takes the values map from the call, registers it as context properties on
 * the analytics instance for this context, and replies with success. A missing values argument
 * gets an argument-invalid error and registers nothing.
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
import org.json.JSONException

/**
 * 注册默认的初始信息
 *
 * params:
 *  values       默认属性
 */
class INTrackSuperProperties(context: Context) : INBaseMethodHandler(context) {

    override fun getMethodName(): String {
        return "setContext"
    }

    @Throws(JSONException::class)
    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val map: Map<String, Any>? = call.argument(ARGUMENT_KEY_MAP)
        // An empty map is not null, so it is still passed to registerContextProperties and
        // answered with success; only an absent or null values argument is rejected.
        if (map != null) {
            AnalyticsAPI.get(context).registerContextProperties(map)
            result.jsonSuccess(INChannelResult.success())
        } else {
            result.jsonError(INChannelResult.argumentInvalid())
            INLogUtil.d("$TAG: SuperProperties is null")
        }
    }

    companion object {

        const val TAG = "INTrackProperties"

        const val ARGUMENT_KEY_MAP = "values"

    }
}
