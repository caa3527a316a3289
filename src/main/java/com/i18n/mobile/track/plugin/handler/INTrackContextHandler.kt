/*
 * Handles setTrackContext by passing the Dart map under "values" to AnalyticsAPI as context
 * properties, and replies with a parameter error when the map is absent.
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

import org.json.JSONException

/**
 * 注册超级属性
 */
class INTrackContextHandler (context: Context): INBaseMethodHandler(context){

    companion object {

        /**
         * TAG only prefixes the error message text here, e.g. "INTrackProperties: SuperProperties
         * is null".
         */
        const val TAG = "INTrackProperties"

        const val ARGUMENT_KEY_MAP      = "values"

    }

    override fun getMethodName() = "setTrackContext"

    @Throws(JSONException::class)
    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing key or an explicit null yields null and takes the error branch; an empty map
        // is still passed to registerContextProperties.
        val superProperties: MutableMap<String, Any>? = call.argument(ARGUMENT_KEY_MAP)
        if (superProperties !=null){
            AnalyticsAPI.get(context).registerContextProperties(superProperties)
            result.voidSuccess()
        }else{
            result.trackError(TrackError.paramError("$TAG: SuperProperties is null"))
        }
    }


}
