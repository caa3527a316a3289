package com.youzan.mobile.ebizcore.support.web.web

/**
 * Web view fragment 相关回调事件
 */
interface IWebViewCallback {

    /**
     * web 将要进行初始化
     */
    open fun onWebCreate(webView: IWebViewHolder) {}

    /**
     * web 准备完成
     */
    open fun onWebReady(webView: IWebViewHolder) {}

    /**
     * Get web title
     */
    open fun onWebTitleGet(title: String) {}

    /**
     * onPause
     */
    open fun onWebPause(webView: IWebViewHolder) {}

    /**
     * onResume
     */
    open fun onWebResume(webView: IWebViewHolder) {}

    /**
     * Js bridge 初始化完成
     */
    open fun onWebJsReady(webView: IWebViewHolder) {}
}
