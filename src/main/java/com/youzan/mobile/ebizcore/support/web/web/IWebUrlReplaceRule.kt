package com.youzan.mobile.ebizcore.support.web.web

/**
 * Web Url 替换拦截器
 */
interface IWebUrlReplaceRule {
    /**
     * 根据源 URL 获取替换后的 URL
     *
     * @param url  源 Url
     * @return null 不替换，否则使用返回的 url 加载
     */
    fun getTargetUrl(url: String?): String?
}
