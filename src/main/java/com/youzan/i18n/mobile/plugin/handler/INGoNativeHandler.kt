/*
 * Handles gotoNativePage by opening a native page through ARouter. The url argument is the route
 * path, and each entry of the optional extParams map is copied into a Bundle as a string extra.
 * The reply to Flutter comes from the navigation callback: success when ARouter finds the route,
 * argument-invalid when it does not. Arrival and interrupt are only logged.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.INLogUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class INGoNativeHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INGoNativeHandler"

        const val ARGUMENT_KEY_URL = "url"
        const val ARGUMENT_KEY_EXT = "extParams"
    }

    override fun getMethodName() = "gotoNativePage"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val url: String? = call.argument(ARGUMENT_KEY_URL)
        val extMap: Map<String, String>? = call.argument(ARGUMENT_KEY_EXT)

        // 组装
        val bundle = Bundle()
        // With no extParams the Bundle stays empty and the page opens with no extras; a map of
        // {"id":"7"} gives one extra, id="7".
        if (null != extMap) {
            extMap.forEach { (t, u) ->
                bundle.putString(t, u)
            }
        }

        ARouter.getInstance()
            .build(url)
            .with(bundle)
            .navigation(context, object : NavigationCallback {

                override fun onFound(postcard: Postcard?) {
                    INLogUtil.d("$TAG: $url onFound")
                    // A method result can be answered only once, so the reply is given here and
                    // not repeated in onArrival.
                    result.jsonSuccess(INChannelResult.success("成功跳转！"))
                }

                override fun onLost(postcard: Postcard?) {
                    INLogUtil.d("$TAG: $url onLost")
                    // An unknown route is reported as an argument-invalid error.
                    result.jsonError(INChannelResult.argumentInvalid())
                }

                override fun onArrival(postcard: Postcard?) {
                    INLogUtil.d("$TAG: $url onArrival")
                }

                override fun onInterrupt(postcard: Postcard?) {
                    INLogUtil.d("$TAG: $url onInterrupt")
                }

            })
    }

}
