package com.youzan.mobile.ebizcore.support.web.web

/**
 * Extended by both IWebSupport and IWebViewHolder, so rules can be registered at either level.
 */
interface IWebOpenInterceptor {
    /**
     * 注册 Web url 替换规则
     */
    fun registerWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?)

    /**
     * 解注册 Web url 替换规则
     */
    fun unregisterWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?)
}
