/*
 * Handles trackEvent by converting the whole argument map into an INTrackEventParam through
 * GsonUtil and sending it as one AnalyticsAPI event, with eventId used both as the event ID and as
 * its description.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.base.trackError
import com.i18n.mobile.track.plugin.base.voidSuccess
import com.i18n.mobile.track.plugin.protocol.INTrackEventParam
import com.i18n.mobile.track.plugin.protocol.TrackError
import com.i18n.mobile.track.plugin.utils.GsonUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INTrackEventHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {

        const val TAG = "INTrackEventHandler"

    }

    override fun getMethodName() = "trackEvent"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {

        val argument = call.arguments<java.util.HashMap<String, Any>>()

        // A null conversion result and a true checkHasNullParam both produce the same
        // parameter-error reply.
        val gson = GsonUtil.fromMap(argument, INTrackEventParam::class.java)
        if (gson != null && !gson.checkHasNullParam()) {
            // A missing pageType is sent as an empty string rather than null, while parameter is
            // passed on as given.
            val pageType = gson.pageType ?: ""
            AnalyticsAPI.get(context)
                .buildEvent(gson.eventId!!)
                .pageType(pageType)
                .desc(gson.eventId!!)
                .params(gson.parameter)
                .track()

            result.voidSuccess()
        } else {
            result.trackError(
                TrackError.paramError("$TAG: AnalyticsParam eventId or eventName is null")
            )
        }
    }
}
