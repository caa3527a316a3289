/*
 * Serves as the central registry and entry point for web support; as a single object, all callers
 * share its state. Opening a page goes to an IOpenWebPageCall when one is set and otherwise falls
 * back to SupportWebActivity. Activity result handlers sit in a map keyed by request and result
 * code, and SupportWebFragmentHolder looks them up. URL rules, interceptors and file choosers are
 * collected in internal sets, and cookie work is passed to X5CookieManager. Each
 * getWebFragmentHolder call yields a fresh holder.
 */
package com.youzan.mobile.support.impl.web.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebFileChooser
import com.youzan.mobile.ebizcore.support.web.web.IWebFileChooserWithParams
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder
import com.youzan.mobile.ebizcore.support.web.web.IWebOnActivityResult
import com.youzan.mobile.ebizcore.support.web.web.IWebOpenUrlInterceptor
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebUrlOpenRule
import com.youzan.mobile.ebizcore.support.web.web.IWebUrlOverrideRule
import com.youzan.mobile.ebizcore.support.web.web.IWebUrlReplaceRule
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.support.impl.web.web.x5.X5CookieManager
import com.youzan.mobile.support.impl.web.web.x5.X5WebViewHolder

object WebSupportImpl : IWebSupport {

    /**
     * When null, every openWeb and openWebForResult call falls back to SupportWebActivity.
     */
    private var openWebPageCall: IWebSupport.IOpenWebPageCall? = null
    /**
     * Keys come from buildResultKey; there is one handler per key.
     */
    private val webOnActivityResults = mutableMapOf<String, IWebOnActivityResult>()
    internal var webUrlOpenRule: IWebUrlOpenRule? = null
    /**
     * Internal visibility lets the rest of this module read these collections; as sets, they keep
     * one entry when an equal object is registered twice.
     */
    internal val webOverrideRuleSet = mutableSetOf<IWebUrlOverrideRule>()
    internal val webFileChooserSet = mutableSetOf<IWebFileChooser>()
    internal val webFileChooserWithParamsSet = mutableSetOf<IWebFileChooserWithParams>()
    internal val webOpenUrlInterceptorSet = mutableSetOf<IWebOpenUrlInterceptor>()
    internal val webUrlReplaceRuleSet = mutableSetOf<IWebUrlReplaceRule>()

    const val TAG = "wsc_web_support"

    /**
     * Gates both cookie operations; this object never changes it from its initial true.
     */
    private var cookieEnabled = true

    /**
     * Example: requestCode 100 and resultCode -1 give "100_-1"; the underscore keeps pairs such as
     * 1,23 and 12,3 apart.
     */
    private fun buildResultKey(requestCode: Int, resultCode: Int): String =
        "${requestCode}_${resultCode}"

    override fun registerWebFileChooser(fileChooser: IWebFileChooserWithParams?) {
        fileChooser?.let {
            webFileChooserWithParamsSet.add(it)
        }
    }

    override fun checkViewIsWebView(view: View?): Boolean {
        return if (null != view) {
            // True for android.webkit.WebView and its subclasses; null gives false.
            view is WebView
        } else {
            false
        }
    }

    override fun clearSessionCookie(context: Context?) {
        if (cookieEnabled) {
            X5CookieManager.clearSessionCookie(context)
        }
    }

    override fun getWebFragmentHolder(): IWebFragmentHolder {
        // Each call makes a new holder, so holders share no fragment or state.
        return SupportWebFragmentHolder()
    }

    override fun getWebOnActivityResult(requestCode: Int, resultCode: Int): IWebOnActivityResult? {
        return webOnActivityResults[buildResultKey(requestCode, resultCode)]
    }

    override fun getWebViewHolder(): IWebViewHolder {
        return X5WebViewHolder.getInstance()
    }

    /**
     * The fallback drops intent; the activity gets only the url.
     */
    override fun openWeb(context: Context?, url: String?, intent: Intent?) {
        if (null != openWebPageCall) {
            openWebPageCall?.openWeb(context, url, intent)
        } else {
            SupportWebActivity.openWeb(context, url)
        }
    }

    override fun openWeb(context: Context?, url: String?) {
        if (null != openWebPageCall) {
            openWebPageCall?.openWeb(context, url)
        } else {
            SupportWebActivity.openWeb(context, url)
        }
    }

    /**
     * Without a page call the page is started through startActivity, so requestCode is not used.
     */
    override fun openWebForResult(activity: Activity?, url: String?, requestCode: Int) {
        if (null != openWebPageCall) {
            openWebPageCall?.openWebForResult(activity, url, requestCode)
        } else {
            SupportWebActivity.openWeb(activity, url)
        }
    }

    override fun openWebForResult(fragment: Fragment?, url: String?, intent: Intent?, requestCode: Int) {
        if (null != openWebPageCall) {
            openWebPageCall!!.openWebForResult(fragment, url, intent, requestCode)
        } else {
            // A null fragment opens nothing; a detached fragment has a null context, and
            // SupportWebActivity.openWeb then does nothing.
            fragment?.let {
                SupportWebActivity.openWeb(it.context, url)
            }
        }
    }

    override fun openWebForResult(activity: Activity?, url: String?, intent: Intent?, requestCode: Int) {
        if (null != openWebPageCall) {
            openWebPageCall?.openWebForResult(activity, url, intent, requestCode)
        } else {
            SupportWebActivity.openWeb(activity, url)
        }
    }

    override fun openWebForResult(fragment: Fragment?, url: String?, requestCode: Int) {
        if (null != openWebPageCall) {
            openWebPageCall!!.openWebForResult(fragment, url, requestCode)
        } else {
            fragment?.let {
                SupportWebActivity.openWeb(it.context, url)
            }
        }
    }

    override fun registerJSBridgeMethod(jsCall: IJsBridgeCall) {
        // Silently ignored when CoreSupport has no IJsBridgeSupport.
        CoreSupport.getSupport(IJsBridgeSupport::class.java)?.registerJsCallNativeMethod(jsCall)
    }

    override fun registerWebFileChooser(webFileChooser: IWebFileChooser?) {
        webFileChooser?.let {
            webFileChooserSet.add(it)
        }
    }

    override fun registerWebOnActivityResult(
        requestCode: Int,
        resultCode: Int,
        onActivityResult: IWebOnActivityResult
    ) {
        // Throws IllegalArgumentException if this request and result code pair is already
        // registered, so a handler cannot be replaced by registering again.
        val key = buildResultKey(requestCode, resultCode)
        if (webOnActivityResults.containsKey(key)) {
            throw IllegalArgumentException("Request code and result must be unique.")
        }
        webOnActivityResults[buildResultKey(requestCode, resultCode)] = onActivityResult
    }

    override fun registerWebOpenUrlInterceptor(interceptor: IWebOpenUrlInterceptor?) {
        interceptor?.let {
            webOpenUrlInterceptorSet.add(it)
        }
    }

    override fun registerWebUrlOverrideRule(webUrlOverrideRule: IWebUrlOverrideRule?) {
        webUrlOverrideRule?.let {
            webOverrideRuleSet.add(it)
        }
    }

    override fun registerWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
        urlReplaceRule?.let {
            webUrlReplaceRuleSet.add(it)
        }
    }

    /**
     * Does nothing when cookieEnabled is false.
     */
    override fun saveSessionCookie(context: Context?, host: String?, cookie: String?) {
        if (cookieEnabled) {
            X5CookieManager.saveSessionCookie(context, host, cookie)
        }
    }

    override fun setOpenWebPageCall(openWebPageCall: IWebSupport.IOpenWebPageCall?) {
        // Passing null restores the SupportWebActivity fallback.
        this.openWebPageCall = openWebPageCall
    }

    override fun setWebUrlOpenRule(webUrlOpen: IWebUrlOpenRule?) {
        this.webUrlOpenRule = webUrlOpen
    }

    /**
     * Removal relies on equality with the registered object; null is ignored.
     */
    override fun unregisterWebOpenUrlInterceptor(interceptor: IWebOpenUrlInterceptor?) {
        interceptor?.let {
            webOpenUrlInterceptorSet.remove(it)
        }
    }

    override fun unregisterWebUrlOverrideRule(webUrlOverrideRule: IWebUrlOverrideRule?) {
        webUrlOverrideRule?.let {
            webOverrideRuleSet.remove(it)
        }
    }

    override fun unregisterWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
        urlReplaceRule?.let {
            webUrlReplaceRuleSet.remove(it)
        }
    }
}
