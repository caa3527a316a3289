package com.youzan.mobile.ebizcore.support.web.web

/**
 * web 加载准备完成回调
 */
interface IWebReadyCallback {
    /**
     * web load ready
     */
    fun onWebReady(webView: IWebViewHolder?)
}
