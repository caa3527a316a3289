/*
 * Shared base for the page-tracking channel methods. Subclasses give the method name and an event
 * id, and handleMethodCall builds one analytics display event per call from the pageName and
 * optional parameters arguments. A missing pageName rejects the call with an argument-invalid
 * error and tracks nothing.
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

/**
 * 发送页面 event 公共处理 handler
 *
 * params:
 *  pageName   页面名
 *  parameters 附加属性
 */
abstract class INTrackPageHandle(context: Context) : INBaseMethodHandler(context) {
    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        var map: HashMap<String, Any>? = call.argument(ARGUMENT_KEY_MAP)

        // Missing parameters become an empty map, so a call carrying only pageName still tracks an
        // event whose params hold just the type entry.
        if (map == null) {
            map = hashMapOf()
        }

        val pageName: String?        = call.argument(ARGUMENT_KEY_PAGE_NAME)
        val event: String            = getEventId()

        if (pageName != null) {
            INLogUtil.d("$TAG: page name = $pageName")
            // This is written after the caller's parameters are read, so a caller-supplied type
            // key is overwritten with page.
            map["type"] = "page"
            AnalyticsAPI.get(context)
                .buildEvent(event)
                .type("display")
                .pageType(pageName)
                .params(map)
                .track()
            result.jsonSuccess(INChannelResult.success())
        } else {
            result.jsonError(INChannelResult.argumentInvalid())
            INLogUtil.d("$TAG: page Name is null")
        }
    }

    abstract fun getEventId(): String

    companion object {

        const val TAG = "INTrackPageHandle"

        const val ARGUMENT_KEY_MAP = "parameters"
        const val ARGUMENT_KEY_PAGE_NAME = "pageName"

    }
}
