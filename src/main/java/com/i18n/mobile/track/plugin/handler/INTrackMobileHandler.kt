/*
 * Handles setTrackMobile by forwarding the "mobile" string argument to AnalyticsAPI.setMobile, or
 * replies with a parameter error when it is null.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.youzan.mobile.growinganalytics.AnalyticsAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设置 Mobile
 */
class INTrackMobileHandler (context: Context): INBaseMethodHandler(context){

    companion object {

        const val TAG = "INTrackMobileHandler"

        const val ARGUMENT_KEY_MOBILE      = "mobile"

    }

    override fun getMethodName() = "setTrackMobile"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val mobile: String? = call.argument(ARGUMENT_KEY_MOBILE)
        // Only null is rejected; an empty string passes the check and is stored, unlike the
        // account ID handler, which treats empty as missing.
        if (mobile !=null){
            AnalyticsAPI.get(context).setMobile(mobile)
            result.voidSuccess()
        }else{
            result.trackError(TrackError.paramError("$TAG: mobile is null"))
        }
    }


}
