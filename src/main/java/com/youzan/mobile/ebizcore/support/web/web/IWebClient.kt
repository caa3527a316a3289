package com.youzan.mobile.ebizcore.support.web.web

import android.graphics.Bitmap

import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceError
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest

/**
 * Web Client 页面回调
 */
interface IWebClient {
    /**
     * 页面开始加载
     */
    fun onPageStarted(webView: IWebViewHolder, url: String?, favicon: Bitmap?)

    /**
     * 页面加载完成
     */
    fun onPageFinished(webView: IWebViewHolder, url: String?)

    /**
     * 加载页面时 native 拦截 web 请求
     * @return true : 拦截  false: 不拦截
     */
    fun shouldOverrideUrlLoading(webView: IWebViewHolder, url: String?): Boolean

    /**
     * 加载页面时 native 拦截 web 请求
     * @return true : 拦截  false: 不拦截
     */
    fun shouldOverrideUrlLoading(view: IWebViewHolder, request: IWebResourceRequest?): Boolean

    /**
     * 接收回调页面报错
     */
    fun onReceivedError(webView: IWebViewHolder, errorCode: Int, description: String?, failingUrl: String?)

    /**
     * 接收回调页面报错
     */
    fun onReceivedError(webView: IWebViewHolder, request: IWebResourceRequest?, error: IWebResourceError?)
}
