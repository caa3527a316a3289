package com.youzan.mobile.ebizcore.support.web.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.youzan.mobile.ebizcore.support.web.web.external.WebFragmentConfig

/**
 * Web Fragment Holder
 */
interface IWebFragmentHolder: IWebAction {
    /**
     * Add WebFragment 到 activity
     */
    fun addWebFragment(fragmentManager: FragmentManager, containerId: Int)

    /**
     * Get Fragment
     */
    fun getFragment(): Fragment?

    /**
     * init web view fragment
     */
    fun initWebFragment(url: String?)

    /**
     * init web view fragment
     */
    fun initWebFragment(url: String?, extras: Bundle?)

    /**
     * 是否使用 SystemWebview 进行初始化
     * @param useSystemWeb true: 使用系统自带 WebView ; false: 使用 HybridWebView
     */
    fun initWebFragment(url: String?, extras: Bundle?, useSystemWeb: Boolean)
    /**
     * 初始化 fragment Web 界面,可以使用 [WebFragmentConfig] 对 web 界面显示效果进行配置
     */
    fun initWebFragment(url: String?, extras: Bundle?, config: WebFragmentConfig?)

    /**
     * Get Activity
     */
    fun getActivity(): Activity?

    /**
     * Get Web View Holder
     */
    fun getWebView(): IWebViewHolder?

    /**
     * Get Web Url
     */
    fun getWebUrl(): String?

    /**
     * Get Web Extras
     */
    fun getWebExtras(): Bundle?

    /**
     * add Fragment Activity OnActivityResult
     */
    fun webOnActivityResult(requestCode: Int, resultCode: Int, data: Intent)

    /**
     * 设置 WebFragment Callback
     */
    fun setWebCallback(callback: IWebViewCallback?)

    /**
     * 设置 Web 页面下滑刷新监听回调
     */
    fun setWebOnSwipeRefreshListener(listener: IWebSwipeRefreshListener?)

    /**
     * 添加 Web 的 header view，该方法必须在 initWebFragment 调用之前调用
     */
    fun addWebViewHeaderView(view: View?)

    /**
     * 添加 Web 的 footer view，该方法必须在 initWebFragment 调用之前调用
     */
    fun addWebViewFooterView(view: View?)
}
