/*
 * Handles the start call, which configures AnalyticsAPI: it sets the app ID and channel on the
 * context-bound instance, turns on debug mode when the APK is a debug build, and switches off
 * automatic event, page-action and fragment tracking. Both IDs must be present before any setting
 * is applied.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.i18n.mobile.track.plugin.utils.AppUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 启动
 */
class INTrackStartHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {

        const val ARGUMENT_KEY_APP_ID = "appId"
        const val ARGUMENT_KEY_CHANNEL_ID = "channelId"

    }
    override fun getMethodName() = "start"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            val appId: String? = call.argument(ARGUMENT_KEY_APP_ID)
            val channelId: String? = call.argument(ARGUMENT_KEY_CHANNEL_ID)
            // Empty strings are accepted here; only a null value for either key leads to the error
            // reply.
            if (appId != null && channelId != null) {
                AnalyticsAPI.get(context).appId = appId
                AnalyticsAPI.setDebug(AppUtil.isApkInDebug(context))
                AnalyticsAPI.get(context).setChannel(channelId)
                AnalyticsAPI.setAutoEventEnable(false)
                AnalyticsAPI.setSendPageAction(false)
                AnalyticsAPI.setAutoTrackFragment(false)
                result.voidSuccess()
            } else {
                result.trackError(TrackError.paramError("appId or channelId is empty"))
            }
        } catch (exception: Exception) {
            // Any exception from reading arguments or configuring AnalyticsAPI becomes a
            // parameter-error reply instead of escaping to the channel; settings applied before
            // the throw are not rolled back.
            result.trackError(TrackError.paramError("appId or channelId is empty"))
        }
    }

}
