/*
 * Sends push-related analytics events through AnalyticsAPI. trackEvent starts from the basic
 * parameters, overlays the caller's map, and tracks the event immediately. The public methods do
 * nothing when the context is null.
 */
package com.youzan.mobile.push

import android.content.Context
import com.youzan.mobile.growinganalytics.AnalyticsAPI

object ZanPushTracker {

    private fun trackEvent(context: Context, eventName: String, map: Map<String, String>?) {
        val eventBuilder = AnalyticsAPI.get(context).buildEvent(eventName)
        val paramsMap = getBasicParamMap()
        // Caller entries are added after the basic ones, so a caller key such as "pushToken"
        // replaces the basic value.
        map?.let {
            paramsMap.putAll(it)
        }
        eventBuilder.params(paramsMap)
        eventBuilder.trackImmediately()
    }

    fun getBasicParamMap(): MutableMap<String, String> {
        // A missing token, account adapter or id becomes an empty string, so all three keys are
        // always present.
        return mutableMapOf(
            "pushToken" to (ZanPush.getDeviceToken() ?: ""),
            "adminId" to (ZanPush.accountAdapter?.getAdminId() ?: ""),
            "kdtId" to (ZanPush.accountAdapter?.getKdtId() ?: "")
        )
    }

    fun deletePushToken(context: Context?, params: Map<String, String>? = null): Unit? {
        // Returns null when the context is null, and Unit after tracking otherwise.
        return context?.let {
            trackEvent(context, "zanpush_delete_pushToken", params)
        }
    }

    fun uploadPushToken(context: Context?, @PushTokenUploadScene scene: String): Unit? {
        return context?.let {
            trackEvent(context, "zanpush_upload_pushToken", mapOf("scene" to scene))
        }
    }

    fun uploadPushTokenResult(context: Context?, params: Map<String, String>? = null): Unit? {
        return context?.let {
            trackEvent(context, "zanpush_uploadToken_result", params)
        }
    }

    fun trackPushChannel(context: Context?, channel: String, brand: String?) {
        context?.let {
            trackEvent(context, "zanpush_channel", mapOf("channel" to channel, "brand" to (brand ?: "")))
        }
    }

    fun trackHMSCoreVersion(context: Context?, version: String) {
        context?.let {
            // Unlike the other events, this one skips the basic parameters and sets its own
            // description and a "click" type.
            AnalyticsAPI.get(context)
                    .buildEvent("zanpush_hms_version")
                    .desc("华为手机hmscore 版本")
                    .params(mapOf("hmscoreVersion" to version))
                    .type("click")
                    .trackImmediately()
        }
    }

}
