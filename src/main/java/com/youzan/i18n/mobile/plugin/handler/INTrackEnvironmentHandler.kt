/*
 * Chooses where the analytics SDK sends its data for the "setTrackEnvironment" method. A true
 * "debug" flag selects the QA collection address and anything else selects the SDK's default
 * server address. The call always answers success.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.growinganalytics.AnalyticsConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackEnvironmentHandler(context: Context): INBaseMethodHandler(context) {

    companion object {
        //统计平台 QA 环境地址
        const val ANALYTICS_QA_SERVER_ADDRESS = "https://track-collect.qa.example/v3/js/log"
        /**
         * Despite the constant's name, the argument it reads is a boolean debug flag, not an
         * environment name.
         */
        const val ARGUMENT_KEY_ENVIRONMENT = "debug"
        const val TAG = "INTrackEnvironmentHandler"
    }

    override fun getMethodName(): String = "setTrackEnvironment"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        //统计平台环境
        val debug = call.argument<Boolean>(ARGUMENT_KEY_ENVIRONMENT)
        // Null and false both select the default address, so calling without the argument switches
        // back from QA.
        if (debug != null && debug) {
            AnalyticsAPI.setDataServerUrl(ANALYTICS_QA_SERVER_ADDRESS)
        } else {
            AnalyticsAPI.setDataServerUrl(AnalyticsConfig.ANALYTICS_SERVER_ADDRESS)
        }
        jsonSuccess(result, INChannelResult.success())
    }
}
