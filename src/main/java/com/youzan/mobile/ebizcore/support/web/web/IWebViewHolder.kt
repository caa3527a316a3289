package com.youzan.mobile.ebizcore.support.web.web

import android.content.Context
import android.net.Uri
import android.view.View

/**
 * Web View Wrap Holder
 *
 */
interface IWebViewHolder :IWebAction,IWebOpenInterceptor {

    /**
     * web view
     */
    fun getWebView(): View?

    /**
     * context of the hosted view
     */
    fun getContext(): Context?

    /**
     * url the view shows now
     */
    fun getUrl(): String?

    /**
     * 初始化 web view
     */
    fun initWebView(context: Context?)

    /**
     * 销毁
     */
    fun destroy()

    /**
     * 添加 javascript 可调用对象
     */
    fun addJavascriptInterface(jsObj: Any?, name: String?)

    /**
     * 获取当前的 url
     */
    fun getCurrentUrl(): String?

    /**
     * 获取原始 url
     */
    fun getOriginUrl(): String?

    /**
     * 获取当前的标题
     */
    fun getTitle(): String?

    /**
     * Web Setting
     */
    fun getWebSettings(): IWebSettings

    /**
     * 清除 Web Session
     */
    fun clearSessionCookie(context: Context?)

    /**
     * 保存 Web Session
     */
    fun saveSessionCookie(context: Context?, host: String?, cookie: String?)

    /**
     * 停止加载
     */
    fun stopLoading()

    /**
     * 设置 支持 js
     */
    fun applyJsBridgeSupport()

    /**
     * 设置页面准备完成回调
     */
    fun setWebReadyCallback(callback: IWebReadyCallback?)

    /**
     * web 准备完成
     */
    fun onWebReady()

    /**
     * 添加页面加载监听
     */
    fun addWebLoadListener(listener: IWebLoadListener?)

    /**
     * 设置 Web Page 内容滚动回调
     */
    fun setWebOnScrollChangedListener(listener: WebOnScrollChangedListener?)

    /**
     * 获取 WebView 横向滚动位置
     */
    fun getWebScrollX(): Int

    /**
     * 获取 WebView 纵向滚动位置
     */
    fun getWebScrollY(): Int

    /**
     * 管理 Web 页面生命周期
     */
    fun onPause()

    /**
     * 管理 Web 页面生命周期
     */
    fun onResume()

    /**
     * 重新加载页面，只做一次
     */
    fun reloadOnce()

    /**
     * 设置 Chrome Client
     */
    fun setWebViewChromeClient(chromeClient: IWebChromeClient?)

    /**
     * 设置 Web Client
     */
    fun setWebViewClient(client: IWebClient?)

    /**
     * 存储 params
     */
    fun putParams(key:String?, value:String?)

    /**
     * 获取 params
     */
    fun getParams(key:String):String?


    /**
     * 设置是否阻止加载网络图片
     *
     * @param isBlock
     */
    fun setBlockNetworkImage(isBlock: Boolean)

    /**
     * 有些回调无法直接回传给 web 界面的方法
     */
    fun onFileChooseResult(uri: Uri?)

    /**
     * 有些回调无法直接回传给 web 界面的方法
     */
    fun onFileChooseResults(uris: Array<Uri>?)
    /**
     * 设置 Web Url 下载回调
     */
    fun setDownloadListener(listener: IWebDownloadListener)
}
