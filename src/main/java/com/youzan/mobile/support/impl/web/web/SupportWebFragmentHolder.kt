/*
 * Builds one web fragment and feeds it the page settings and listeners gathered from callers.
 * initWebFragment stores url, extras and config and creates a bare fragment, wired with any
 * callback and refresh listener set before. addWebFragment then writes those settings into the
 * fragment's arguments and commits it to a container. Listeners and header or footer views are
 * kept in fields so they reach fragments made later, and they are also passed straight to the
 * current fragment. The delegating calls return null or false, or do nothing, while no fragment
 * exists, except getFragment, which throws.
 */
package com.youzan.mobile.support.impl.web.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder
import com.youzan.mobile.ebizcore.support.web.web.IWebSwipeRefreshListener
import com.youzan.mobile.ebizcore.support.web.web.IWebViewCallback
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.ebizcore.support.web.web.external.WebFragmentConfig

internal class SupportWebFragmentHolder : IWebFragmentHolder {

    private var fragment: SupportWebFragment? = null
    private var url: String? = null
    private var extras: Bundle? = null
    private var config: WebFragmentConfig? = null
    private var webCallback: IWebViewCallback? = null
    private var swipeRefreshListener: IWebSwipeRefreshListener? = null
    private val headerViews = mutableListOf<View>()
    private val footerViews = mutableListOf<View>()

    override fun addWebFragment(fragmentManager: FragmentManager, containerId: Int) {
        // With no fragment yet, one is made from url and extras; when url is null, extras are not
        // passed either.
        if (null == fragment) {
            fragment = if (null != url) {
                SupportWebFragment.newInstance(url!!, extras)
            } else {
                SupportWebFragment.newInstance()
            }
        } else {
            // Pass url and configuration to the existing fragment through its arguments
            val bundle = extras ?: Bundle()
            // When extras is set, this is that same Bundle object, so the caller's extras also
            // gain the entries below.
            val current = fragment!!
            bundle.putString("support_web_fragment_holder_url", this@SupportWebFragmentHolder.url)
            // A null config gives these defaults: system web view off, progress shown, swipe
            // refresh on, location request on.
            bundle.putBoolean(
                "support_web_usw_system_webview",
                this@SupportWebFragmentHolder.config?.useSystemWeb ?: false
            )
            bundle.putBoolean(
                "support_web_show_progress",
                this@SupportWebFragmentHolder.config?.isShowProgress ?: true
            )
            bundle.putBoolean(
                "support_web_swipe_refresh_enable",
                this@SupportWebFragmentHolder.config?.isSwipeRefreshEnable ?: true
            )
            bundle.putBoolean(
                "support_web_need_request_location",
                this@SupportWebFragmentHolder.config?.needRequestLocation ?: true
            )
            current.arguments = bundle
        }
        // Header and footer views given before initWebFragment reach the fragment here.
        headerViews.forEach { fragment!!.addHeaderView(it) }
        footerViews.forEach { fragment!!.addFooterView(it) }
        // commit() is asynchronous, so the fragment is attached when the transaction runs, not
        // when this method returns.
        fragmentManager.beginTransaction()
            .add(containerId, fragment!!)
            .commit()
    }

    override fun addWebViewFooterView(view: View?) {
        // A null view is not stored but is still handed to a current fragment.
        view?.let { footerViews.add(it) }
        fragment?.addFooterView(view)
    }

    override fun addWebViewHeaderView(view: View?) {
        view?.let { headerViews.add(it) }
        fragment?.addHeaderView(view)
    }

    override fun canGoBack(): Boolean {
        // False when no fragment exists yet.
        return fragment?.canGoBack() ?: false
    }

    override fun getActivity(): Activity? {
        return fragment?.activity
    }

    override fun getFragment(): Fragment {
        // Throws NullPointerException if called before initWebFragment or addWebFragment has
        // created a fragment.
        return fragment!!
    }

    override fun getWebExtras(): Bundle? {
        return extras
    }

    override fun getWebUrl(): String? {
        // Returns an empty string, never null, when no url has been set.
        return url ?: ""
    }

    override fun getWebView(): IWebViewHolder? {
        return fragment?.getWebView()
    }

    override fun goBack() {
        fragment?.goBack()
    }

    /**
     * Replaces any earlier fragment with a new one; extras and config keep values from earlier
     * calls. The stored callback and refresh listener are applied here, so ones registered before
     * this call are not lost.
     */
    override fun initWebFragment(url: String?) {
        this.url = url
        fragment = SupportWebFragment.newInstance().apply {
            setWebCallback(this@SupportWebFragmentHolder.webCallback)
            setSwipeRefreshListener(this@SupportWebFragmentHolder.swipeRefreshListener)
        }
    }

    override fun initWebFragment(url: String?, extras: Bundle?) {
        this.url = url
        this.extras = extras
        fragment = SupportWebFragment.newInstance().apply {
            setWebCallback(this@SupportWebFragmentHolder.webCallback)
            setSwipeRefreshListener(this@SupportWebFragmentHolder.swipeRefreshListener)
        }
    }

    /**
     * Also stores config, which addWebFragment later copies into the fragment arguments.
     */
    override fun initWebFragment(url: String?, extras: Bundle?, config: WebFragmentConfig?) {
        this.url = url
        this.extras = extras
        this.config = config
        fragment = SupportWebFragment.newInstance().apply {
            setWebCallback(this@SupportWebFragmentHolder.webCallback)
            setSwipeRefreshListener(this@SupportWebFragmentHolder.swipeRefreshListener)
        }
    }

    /**
     * Builds config from WebFragmentConfig.default with only useSystemWeb changed.
     */
    override fun initWebFragment(url: String?, extras: Bundle?, useSystemWeb: Boolean) {
        this.url = url
        this.extras = extras
        this.config = WebFragmentConfig.default.apply {
            this.useSystemWeb = useSystemWeb
        }
        fragment = SupportWebFragment.newInstance().apply {
            setWebCallback(this@SupportWebFragmentHolder.webCallback)
            setSwipeRefreshListener(this@SupportWebFragmentHolder.swipeRefreshListener)
        }
    }

    override fun loadUrl(url: String) {
        fragment?.loadUrl(url)
    }

    override fun reload() {
        fragment?.reload()
    }

    override fun setWebCallback(callback: IWebViewCallback?) {
        // Stored for fragments created later and forwarded to the current one, so this can be
        // called before or after initWebFragment.
        this.webCallback = callback
        fragment?.setWebCallback(callback)
    }

    override fun setWebOnSwipeRefreshListener(listener: IWebSwipeRefreshListener?) {
        this.swipeRefreshListener = listener
        fragment?.setSwipeRefreshListener(swipeRefreshListener)
    }

    override fun webOnActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // A handler registered for this pair with IWebSupport.registerWebOnActivityResult goes first.
        if (WebSupportImpl.getWebOnActivityResult(requestCode, resultCode)
                ?.onActivityResult(requestCode, resultCode, data, this) == true) return
        // Reached when no handler is registered for the pair, or the handler returns something
        // other than true.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
