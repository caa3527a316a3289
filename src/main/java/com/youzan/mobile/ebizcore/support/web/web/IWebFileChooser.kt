package com.youzan.mobile.ebizcore.support.web.web

/**
 * 在 WebChromeClient#onShowFileChooser 中需要拦截 web 选择文件时的处理逻辑
 * 默认不拦截
 */

interface IWebFileChooser {

    /**
     * @return true:拦截此逻辑 ， false: 不拦截此逻辑
     */
    fun shouldOverrideWebFileChooser(webview:IWebViewHolder):Boolean
}
