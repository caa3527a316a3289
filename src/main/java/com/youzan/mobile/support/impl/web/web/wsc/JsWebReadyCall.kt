/*
 * Answers the "webReady-O" bridge call by calling onWebReady on the holder. It ignores the call's
 * data and always reports the call handled.
 */
package com.youzan.mobile.support.impl.web.web.wsc

import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder

/**
 * Description: 处理Web页面的webReady-O调用
 */

class JsWebReadyCall : IJsBridgeCall {

    override fun method(): String {
        return "webReady-O"
    }

    override fun onJsAction(
            webView: IWebViewHolder,
            jsMethodData: IJsMethod?
    ): Boolean {
        webView.onWebReady()
        return true
    }

}
