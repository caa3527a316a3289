package com.youzan.mobile.ebizcore.support.web.web

/**
 * Here null cancels the open, whereas in IWebUrlReplaceRule null keeps the URL.
 */
@Deprecated("Use IWebOpenInterceptor instead")
interface IWebOpenUrlInterceptor {
    /**
     * 对将要跳转的 URL 进行拦截并处理，返回值为 null 时将取消打开该 URL
     * 这个方法是同步阻塞的
     * @param url 目标 URL
     * @return 目标 URL
     */
    fun intercept(url: String?): String?
}
