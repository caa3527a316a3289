/*
 * Handles setTrackEnvironment by pointing AnalyticsAPI's uploads at either the QA collection
 * address or the default AnalyticsConfig server, chosen by the boolean "debug" argument. Each
 * branch also installs a fresh OkHttp client with a 10-second connect timeout and a 20-second
 * write timeout before it sets the URL.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.growinganalytics.AnalyticsConfig

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * 设置 环境
 */
class INTrackEnvironmentHandler (context: Context): INBaseMethodHandler(context){


    companion object {

        /**
         * Data server address used when the debug flag is true.
         */
        const val ANALYTICS_QA_SERVER_ADDRESS = "https://track-collect.qa.tracking.example/v3/js/log";

        const val ARGUMENT_KEY_ENVIRONMENT         = "debug"

    }

    override fun getMethodName() = "setTrackEnvironment"


    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only an explicit true selects QA; a missing or null argument falls to the production
        // branch, as does false.
        val isQA:Boolean? = call.argument(ARGUMENT_KEY_ENVIRONMENT)
        if (isQA!=null && isQA!=false){//QA 环境
            AnalyticsAPI.get(context).setOkHttpClient(
                OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build())
            AnalyticsAPI.setDataServerUrl(ANALYTICS_QA_SERVER_ADDRESS)
        }else{
            AnalyticsAPI.get(context).setOkHttpClient(
                OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build())
            AnalyticsAPI.setDataServerUrl(AnalyticsConfig.ANALYTICS_SERVER_ADDRESS)
        }
        result.voidSuccess()
    }
}
