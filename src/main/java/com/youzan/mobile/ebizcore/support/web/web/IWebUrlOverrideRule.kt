package com.youzan.mobile.ebizcore.support.web.web

import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest

/**
 * Web Url Override Rule , 判断 Web Url 是否需要拦截
 */
interface IWebUrlOverrideRule {
    /**
     * Same pair as IWebClient.shouldOverrideUrlLoading; true means the load is intercepted.
     */
    fun shouldOverrideUrlLoading(webView: IWebViewHolder, url: String?): Boolean
    fun shouldOverrideUrlLoading(view: IWebViewHolder, request: IWebResourceRequest?): Boolean
}
