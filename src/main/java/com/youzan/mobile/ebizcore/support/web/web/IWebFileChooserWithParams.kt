package com.youzan.mobile.ebizcore.support.web.web

import com.youzan.mobile.ebizcore.support.web.web.external.IFileChooserParams

/**
 * Web 页面拍照或图片上传，参数回调接口
 *
 */
interface IWebFileChooserWithParams {
    /**
     * 在 WebChromeClient#onShowFileChooser 中需要拦截 web 选择文件时的处理逻辑，
     * 默认不拦截
     * @return true:拦截此逻辑 ， false: 不拦截此逻辑
     */
    fun shouldOverrideWebFileChooser(webview: IWebViewHolder, params: IFileChooserParams?): Boolean
}
