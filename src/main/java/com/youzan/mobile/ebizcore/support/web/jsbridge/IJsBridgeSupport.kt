package com.youzan.mobile.ebizcore.support.web.jsbridge

import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder

/**
 * js bridge 支持
 */
interface IJsBridgeSupport  {
    /**
     * 注册 java 对象到 JS 环境
     */
    fun applyJsToWebView(webHolder:IWebViewHolder?)
    /**
     * 注册 javascript 调用 native 方法
     */
    fun registerJsCallNativeMethod(jsCall: IJsBridgeCall?)
}
