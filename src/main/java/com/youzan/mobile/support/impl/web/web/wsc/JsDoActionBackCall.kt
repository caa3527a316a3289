/*
 * Handles the "doAction-O" bridge call when its params carry action "back", finishing the Activity
 * that hosts the web view. JsDoActionCopyCall uses the same method name, so the two are told apart
 * only by the "action" field. Any other action returns false.
 */
package com.youzan.mobile.support.impl.web.web.wsc

import android.app.Activity
import com.youzan.jsbridge.method.JsMethodCompat
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod
import com.youzan.mobile.ebizcore.support.web.utils.JsGsonUtils
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder

/**
 * Description: 处理通过Js Bridge调用Finish页面功能
 */

class JsDoActionBackCall : IJsBridgeCall {
    override fun method(): String {
        return "doAction-O"
    }

    override fun onJsAction(webView: IWebViewHolder, jsMethodData: IJsMethod?): Boolean {
        (jsMethodData?.getJsMethodObject() as? JsMethodCompat)?.let {
            val data = it.params
            val json = JsGsonUtils.stringToJsonObject(data)
            val action = JsGsonUtils.getString(json, "action", "")
            // Returns true even when the context is not an Activity, so the call counts as handled
            // although nothing closes.
            if (action == "back") {
                val context = webView.getContext() as? Activity
                context?.finish()
                return true
            }
        }
        return false
    }
}
