/*
 * Shared logic for page-view channel calls: subclasses supply the channel method name and the
 * event ID, and this class records a "display" event whose page type is the pageName argument. It
 * is abstract and implements neither getMethodName nor getEventId itself.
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

import java.util.HashMap

abstract class INTrackPageHandle(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackPageHandle"
        const val ARGUMENT_KEY_PAGE_NAME = "pageName"
        const val ARGUMENT_KEY_MAP = "parameters"
    }

    abstract fun getEventId(): String

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing parameters map becomes a new empty map, so the "type" entry can always be
        // added; in a supplied map, any existing "type" is overwritten with "page".
        val parameters = call.argument<HashMap<String, Any?>>(ARGUMENT_KEY_MAP) ?: HashMap()
        val pageName = call.argument<String>(ARGUMENT_KEY_PAGE_NAME)
        val eventId = getEventId()
        if (pageName != null) {
            parameters["type"] = "page"
            AnalyticsAPI.get(context)
                .buildEvent(eventId)
                .type("display")
                .pageType(pageName)
                .params(parameters)
                .track()
            result.voidSuccess()
        } else {
            result.trackError(TrackError.paramError("$TAG: page Name is null"))
        }
    }
}
