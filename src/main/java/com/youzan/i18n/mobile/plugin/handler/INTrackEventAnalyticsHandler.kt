/*
 * Records a business event from Flutter's "trackEventAnalytics" method with the analytics SDK. The
 * argument map is converted to INTrackEventParam through Gson. If that yields null or
 * checkHasNullParam reports a gap, Flutter gets argument-invalid. Otherwise an event is built from
 * eventId, page type and eventName, given the extra parameters, and tracked before success is
 * returned.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.plugin.protocol.INTrackEventParam
import com.youzan.i18n.mobile.utils.GsonUtil
import com.youzan.i18n.mobile.utils.INLogUtil
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 用于统计业务事件。
 */
class INTrackEventAnalyticsHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INTrackEventHandler"
    }

    override fun getMethodName(): String = "trackEventAnalytics"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unchecked cast with no surrounding catch, so a ClassCastException from a non-map
        // argument propagates to whatever dispatched this call.
        val map = call.arguments as java.util.HashMap<Any, Any>?
        val param = GsonUtil.fromMap(map, INTrackEventParam::class.java)
        INLogUtil.d("INTrackEventHandler: param $param")
        if (param == null || param.checkHasNullParam()) {
            jsonError(result, INChannelResult.argumentInvalid())
            INLogUtil.d("INTrackEventHandler: AnalyticsParam eventId or eventName is null")
        } else {
            // A missing page type is sent to the SDK as an empty string instead of being omitted.
            val page = param.pageType ?: ""
            this.context.let {
                // The !! assertions depend on the checkHasNullParam test above having rejected
                // params without eventId or eventName.
                val event = AnalyticsAPI.get(it).buildEvent(param.eventId!!).pageType(page).desc(param.eventName!!)
                event.params(param.parameter).track()
            }
            jsonSuccess(result, INChannelResult.success())
            INLogUtil.d("INTrackEventHandler: $param")
        }

    }
}
