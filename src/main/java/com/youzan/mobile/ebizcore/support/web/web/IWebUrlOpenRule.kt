package com.youzan.mobile.ebizcore.support.web.web

/**
 * 应用内 web 页面跳转规则实现
 */
interface IWebUrlOpenRule {
    /**
     * shouldOverrideWebUrlOpen
     */
    fun shouldOverrideWebUrlOpen(url: String?, webView: IWebViewHolder?): Boolean
}
