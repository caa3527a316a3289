package com.youzan.mobile.ebizcore.support.web.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall

/**
 * 对外提供 Web 的开放能力
 */
interface IWebSupport  : IWebOpenInterceptor {
    /**
     * The six overloads match IWebSupport's own openWeb and openWebForResult methods one to one.
     * An implementation passed to setOpenWebPageCall is the single place that handles opening a
     * URL. Adding a new open variant therefore means adding it both here and to IWebSupport. The
     * ForResult forms take an Activity or a Fragment so the result comes back to whichever one
     * started the page, matched by requestCode.
     */
    interface IOpenWebPageCall {
        /**
         * 打开 URL
         */
        fun openWeb(context: Context?, url: String?)

        /**
         * 打开 URL
         */
        fun openWeb(context: Context?, url: String?, intent: Intent?)

        /**
         * 打开 URL 并等待返回结果
         */
        fun openWebForResult(activity: Activity?, url: String?, requestCode: Int)

        /**
         * 打开 URL 并等待返回结果
         */
        fun openWebForResult(activity: Activity?, url: String?, intent: Intent?, requestCode: Int)

        /**
         * 打开 URL 并等待返回结果
         */
        fun openWebForResult(fragment: Fragment?, url: String?, requestCode: Int)

        /**
         * 打开 URL 并等待返回结果
         */
        fun openWebForResult(fragment: Fragment?, url: String?, intent: Intent?, requestCode: Int)
    }

    /**
     * 设置统一打开 web 的处理
     */
    fun setOpenWebPageCall(openWebPageCall: IWebSupport.IOpenWebPageCall?)

    /**
     * 检查当前 view 是否为 WebView
     */
    fun checkViewIsWebView(view: View?): Boolean

    /**
     * 获取 WebViewWrap 对象
     */
    fun getWebViewHolder(): IWebViewHolder

    /**
     * 获取 Web Fragment Wrap
     */
    fun getWebFragmentHolder(): IWebFragmentHolder

    /**
     * 打开 URL
     */
    fun openWeb(context: Context?, url: String?)

    /**
     * 打开 URL
     */
    fun openWeb(context: Context?, url: String?, intent: Intent?)

    /**
     * 打开 URL 并等待返回结果
     */
    fun openWebForResult(activity: Activity?, url: String?, requestCode: Int)

    /**
     * 打开 URL 并等待返回结果
     */
    fun openWebForResult(activity: Activity?, url: String?, intent: Intent?, requestCode: Int)


    /**
     * 打开 URL 并等待返回结果
     */
    fun openWebForResult(fragment: Fragment?, url: String?, requestCode: Int)

    /**
     * 打开 URL 并等待返回结果
     */
    fun openWebForResult(fragment: Fragment?, url: String?, intent: Intent?, requestCode: Int)

    /**
     * 注册 native file chooser
     */
    @Deprecated("registerWebFileChooser with IWebFileChooserWithParams")
    fun registerWebFileChooser(webFileChooser: IWebFileChooser?)

    /**
     * 注册 native file chooser
     */
    fun registerWebFileChooser(fileChooser: IWebFileChooserWithParams?)

    /**
     * 设置 Activity/Fragment OnActivityResult
     */
    fun registerWebOnActivityResult(requestCode: Int, resultCode: Int, onActivityResult: IWebOnActivityResult)

    /**
     * 注册 JSBridge
     */
    fun registerJSBridgeMethod(jsCall: IJsBridgeCall)

    /**
     * 获取 web 处理逻辑
     * @return null 时不拦截 onActivityResult，否则将会拦截 onActivityResult，并进行 web 处理；
     */
    fun getWebOnActivityResult(requestCode: Int, resultCode: Int): IWebOnActivityResult?

    /**
     * 保存 sessionCookie
     * @param context context
     * @param host 如果 host 为 null，将使用默认的 host
     */
    fun saveSessionCookie(context: Context?, host: String?, cookie: String?)

    /**
     * 清除 sessionCookie
     * @param context context
     */
    fun clearSessionCookie(context: Context?)

    /**
     * 设置应用内跳转 URL 逻辑
     */
    fun setWebUrlOpenRule(webUrlOpen: IWebUrlOpenRule?)

    /**
     * 注册 Web Url  Override 规则, web url 解析规则处理
     */
    fun registerWebUrlOverrideRule(webUrlOverrideRule: IWebUrlOverrideRule?)

    /**
     * 反注册 Web Url  Override 规则, web url 解析规则处理
     */
    fun unregisterWebUrlOverrideRule(webUrlOverrideRule: IWebUrlOverrideRule?)

    /**
     * 注册 web open 监听
     */
    @Deprecated("Use registerWebUrlReplaceRule instead")
    fun registerWebOpenUrlInterceptor(interceptor: IWebOpenUrlInterceptor?)

    /**
     * 解注册 web open 监听
     */
    @Deprecated("Use unregisterWebUrlReplaceRule instead")
    fun unregisterWebOpenUrlInterceptor(interceptor: IWebOpenUrlInterceptor?)
}
