/*
 * Handles the "gotoWebview-O" bridge call when its params have page "web". It takes the "url"
 * field, passes it through the optional urlMapper, and opens it in a new web container through the
 * IWebSupport found via CoreSupport. Any other page value returns false.
 */
package com.youzan.mobile.support.impl.web.web.wsc

import com.youzan.jsbridge.method.JsMethodCompat
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod
import com.youzan.mobile.ebizcore.support.web.utils.JsGsonUtils
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder

/**
 * Description: 处理通过Js Bridge用二次跳转Web容器
 *
 * @param urlMapper 如果需要对url进行特殊的处理，应该实现这个接口，对收到的url进行处理
 */

class JsGotoWebViewCall(
        private val urlMapper: ((String) -> String)? = null
) : IJsBridgeCall {

    override fun method(): String {
        return "gotoWebview-O"
    }

    override fun onJsAction(webView: IWebViewHolder, jsMethodData: IJsMethod?): Boolean {
        (jsMethodData?.getJsMethodObject() as? JsMethodCompat)?.let {
            val data = it.params
            val json = JsGsonUtils.stringToJsonObject(data)
            if (JsGsonUtils.getString(json, "page", "") == "web") {
                var url = JsGsonUtils.getString(json, "url", "")
                val context = webView.getContext()
                if (context != null) {
                    // The mapper is applied only when one was given. With no mapper, for example,
                    // "a.html" is opened as "a.html", and a missing url passes on as "".
                    val finalUrl = urlMapper?.let { it(url) } ?: url

                    // If CoreSupport returns no IWebSupport, the safe call skips opening without
                    // any error.
                    CoreSupport.getSupport(IWebSupport::class.java)?.openWeb(context, finalUrl)
                }
                // The call is reported handled even if the context was null or nothing was opened.
                return true
            }
        }
        return false
    }
}
