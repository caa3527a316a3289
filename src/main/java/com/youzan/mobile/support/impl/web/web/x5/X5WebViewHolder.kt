/*
 * Wraps one X5 WebView behind IWebViewHolder and forwards X5 client callbacks as holder-level
 * events. A companion Stack shared by all holders keeps pre-built WebViews whose context is a
 * MutableContextWrapper around the application. initWebView pops one and points the wrapper at the
 * caller's context, or builds a new view when the stack is empty. initWebView must run before the
 * setters, because nearly every method acts through the nullable webView and does nothing while it
 * is null. loadUrl rewrites URLs through global interceptors, global rules and this holder's
 * rules, and navigations the page starts reuse the holder's rules and may call loadUrl again.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.app.IApplicationSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebChromeClient
import com.youzan.mobile.ebizcore.support.web.web.IWebClient
import com.youzan.mobile.ebizcore.support.web.web.IWebDownloadListener
import com.youzan.mobile.ebizcore.support.web.web.IWebLoadListener
import com.youzan.mobile.ebizcore.support.web.web.IWebReadyCallback
import com.youzan.mobile.ebizcore.support.web.web.IWebSettings
import com.youzan.mobile.ebizcore.support.web.web.IWebUrlReplaceRule
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.ebizcore.support.web.web.WebOnScrollChangedListener
import com.youzan.mobile.support.impl.web.YzWebContainer
import com.youzan.mobile.support.impl.web.utils.WebLog
import com.youzan.mobile.support.impl.web.utils.WebPerformanceAnalytics
import com.youzan.mobile.support.impl.web.web.WebSupportImpl
import java.util.Stack

class X5WebViewHolder : IWebViewHolder {
    private var webView: X5WebView? = null
    /**
     * First URL ever passed to loadUrl; later calls leave it unchanged.
     */
    private var originUrl: String? = null
    /**
     * URL after rewriting, set by loadUrl and by both shouldOverrideUrlLoading overrides.
     */
    private var currentUrl: String? = null
    private var webSettings: X5WebViewSettingsWrapper? = null
    /**
     * Cleared by destroy, so onWebReady after destroy does nothing.
     */
    private var readyCallback: IWebReadyCallback? = null
    private val params = mutableMapOf<String, String>()
    /**
     * Hash set, so a listener added twice is notified once per page event.
     */
    private val loadListeners = hashSetOf<IWebLoadListener>()
    /**
     * Multi-file chooser callback stored by onShowFileChooser, and answered and cleared by
     * whichever file-result method runs first.
     */
    internal var uploadMsgs: ValueCallback<Array<Uri>>? = null
    /**
     * Single-file chooser callback stored by openFileChooser, and answered and cleared the same
     * way.
     */
    internal var uploadMsg: ValueCallback<Uri>? = null
    /**
     * Per-holder rewrite rules; mutableSetOf keeps insertion order, and each rule sees the URL
     * produced by the rules before it.
     */
    private val urlReplaceRules = mutableSetOf<IWebUrlReplaceRule>()


    companion object {

        // Returns a new holder on every call; separate holders share only the companion pool.
        @JvmStatic
        fun getInstance(): X5WebViewHolder {
            return X5WebViewHolder()
        }

        // Filled by WarmUpIdleHandler and drained by initWebView; pop on an empty Stack throws,
        // which is why initWebView checks isEmpty first.
        internal val pool: Stack<X5WebView> = Stack()

        // Wraps the application in a MutableContextWrapper so a pooled view can later be moved to
        // another context without being rebuilt. The caller must make sure getApplication() is
        // non-null, as WarmUpIdleHandler does.
        internal fun createWebView(support: IApplicationSupport): X5WebView {
            val wrapper = MutableContextWrapper(support.getApplication()!!)
            return X5WebView(wrapper).also {
                WebLog.d("X5_Web_Holder", "create WebView instance")
                it.initWebSettings()
            }
        }

        // Adds the idle handler to the calling thread's queue, so it must be called on a thread
        // that has a Looper.
        internal fun preload() {
            Looper.myQueue().addIdleHandler(WarmUpIdleHandler)
        }
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun addJavascriptInterface(`object`: Any?, name: String?) {
        webView?.addJavascriptInterface(`object`, name)
    }

    override fun addWebLoadListener(listener: IWebLoadListener?) {
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener)
        }
    }

    /**
     * initWebView calls this right after attaching a view; it does nothing if no IJsBridgeSupport
     * is registered.
     */
    override fun applyJsBridgeSupport() {
        CoreSupport.getSupport(IJsBridgeSupport::class.java)?.also {
            WebLog.d("wsc_web_support", "X5 WebView apply JsBridge Support.")
            it.applyJsToWebView(this)
        }
    }

    override fun canGoBack(): Boolean = webView?.canGoBack() ?: false

    override fun clearSessionCookie(context: Context?) {
        X5CookieManager.clearSessionCookie(context)
    }

    /**
     * readyCallback is cleared first so that no ready event reaches the caller during teardown.
     */
    override fun destroy() {
        try {
            readyCallback = null
            webView?.let {
                it.stopLoading()
                // removes all views within webView
                it.removeAllViewsInLayout()
                it.removeAllViews()
                // An empty client replaces the holder's client, so late page callbacks no longer
                // reach the IWebClient or the load listeners.
                it.webViewClient = object : WebViewClient() {}
                // stop cookie syncing before destroying webView
                CookieSyncManager.getInstance().stopSync()
                // then destroy webView
                it.destroy()
            }
            // With the field null, most later calls do nothing, and initWebView may attach a fresh
            // view.
            webView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For a pooled view this returns the wrapper's base, which initWebView set to the caller's
     * context. A view built directly returns its own context.
     */
    override fun getContext(): Context? {
        val context = webView?.context
        return if (context is MutableContextWrapper) context.baseContext else context
    }

    override fun getCurrentUrl(): String? = currentUrl

    override fun getOriginUrl(): String? = originUrl

    override fun getParams(key: String): String? {
        return params[key]
    }

    override fun getTitle(): String? {
        return webView?.title
    }

    override fun getUrl(): String? {
        return webView?.url
    }

    /**
     * -1 means no WebView is attached.
     */
    override fun getWebScrollX(): Int = webView?.webScrollX ?: -1

    override fun getWebScrollY(): Int = webView?.webScrollY ?: -1

    /**
     * Rebuilds the wrapper if it was never made or was made while webView was null, for example
     * before initWebView; otherwise returns the cached one.
     */
    override fun getWebSettings(): IWebSettings {
        if (webSettings == null || webSettings?.webView == null) {
            webSettings = X5WebViewSettingsWrapper(webView)
        }
        return webSettings as X5WebViewSettingsWrapper
    }

    override fun getWebView(): View? = webView

    override fun goBack() {
        webView?.goBack()
    }

    /**
     * Does nothing if a view is already attached. Example: with one pooled view, pop takes it and
     * its wrapper's base changes from the application to context. With an empty pool, a new view
     * is built directly on context with no wrapper.
     */
    override fun initWebView(context: Context?) {
        if (webView == null) {
            if (pool.isEmpty()) {
                webView = X5WebView(context).also { it.initWebSettings() }
            } else {
                webView = pool.pop().also {
                    WebLog.d("X5_Web_Holder", "Attach WebView instance to current context")
                    (it.context as MutableContextWrapper).baseContext = context
                }
            }
            applyJsBridgeSupport()
        }
    }

    /**
     * Example: an interceptor returns null, so the URL is kept. A global rule then maps it to B
     * and a holder rule maps B to C. currentUrl becomes C, and C is what the WebView loads.
     */
    override fun loadUrl(url: String) {
        var newUrl = url
        if (originUrl == null) {
            originUrl = newUrl
        }

        // Interceptors run in turn, each getting the previous result; a null return leaves the URL
        // unchanged.
        run {
            WebSupportImpl.webOpenUrlInterceptorSet.forEach {
                newUrl = it.intercept(newUrl) ?: newUrl
            }
        }

        run {
            WebSupportImpl.webUrlReplaceRuleSet.forEach {
                val targetUrl = it.getTargetUrl(newUrl)
                if (targetUrl != null) {
                    newUrl = targetUrl
                }
            }
        }

        run {
            urlReplaceRules.forEach {
                val targetUrl = it.getTargetUrl(newUrl)
                if (targetUrl != null) {
                    newUrl = targetUrl
                }
            }
        }

        // Set before the open rule is asked, so currentUrl holds the rewritten URL even when the
        // rule takes over and the WebView loads nothing.
        currentUrl = newUrl

        // if we don't have rule of open url, webView should load url itself.
        if (WebSupportImpl.webUrlOpenRule == null ||
            !WebSupportImpl.webUrlOpenRule!!.shouldOverrideWebUrlOpen(newUrl, this)) {
            webView?.loadUrl(newUrl)
        }
    }

    /**
     * Delivers one chosen file. The single-file callback is preferred; otherwise the URI is
     * wrapped in a one-element array, or null is sent. Clearing each field means a callback is
     * answered only once.
     */
    override fun onFileChooseResult(uri: Uri?) {
        if (uploadMsg != null) {
            uploadMsg!!.onReceiveValue(uri)
            uploadMsg = null
        } else if (uploadMsgs != null) {
            uploadMsgs!!.onReceiveValue(if (uri == null) null else arrayOf(uri))
            uploadMsgs = null
        }
    }

    /**
     * Mirrors onFileChooseResult: a single-file callback gets only the first URI, or null for a
     * null or empty array.
     */
    override fun onFileChooseResults(uris: Array<Uri>?) {
        if (uploadMsgs != null) {
            uploadMsgs!!.onReceiveValue(uris)
            uploadMsgs = null
        } else {
            uploadMsg?.also {
                val result = if (uris == null || uris.isEmpty()) {
                    null
                } else {
                    uris[0]
                }
                it.onReceiveValue(result)
                uploadMsg = null
            }
        }
    }

    override fun onPause() {
        webView?.onPause()
    }

    override fun onResume() {
        webView?.onResume()
    }

    override fun onWebReady() {
        readyCallback?.onWebReady(this)
    }

    /**
     * A null key or value is dropped; an existing key is overwritten.
     */
    override fun putParams(key: String?, value: String?) {
        if (key != null && value != null) {
            params[key] = value
        }
    }

    /**
     * Registering the same rule twice has no effect, because the set holds it once.
     */
    override fun registerWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
        urlReplaceRule?.also {
            urlReplaceRules.add(it)
        }
    }

    override fun reload() {
        webView?.reload()
    }

    override fun reloadOnce() {
        webView?.reload()
    }

    override fun saveSessionCookie(context: Context?, host: String?, cookie: String?) {
        X5CookieManager.saveSessionCookie(context, host, cookie)
    }

    override fun setBlockNetworkImage(isBlock: Boolean) {
        webView?.settings?.blockNetworkImage = isBlock
    }

    /**
     * If no view is attached, the listener is dropped.
     */
    override fun setDownloadListener(listener: IWebDownloadListener) {
        webView?.setDownloadListener(DownloadListenerAdapter(listener))
    }

    override fun setWebOnScrollChangedListener(listener: WebOnScrollChangedListener?) {
        webView?.setWebOnScrollChangedListener(listener)
    }

    override fun setWebReadyCallback(callback: IWebReadyCallback?) {
        readyCallback = callback
    }

    /**
     * A null client leaves the current chrome client in place, and the setter has no effect before
     * initWebView.
     */
    override fun setWebViewChromeClient(chromeClient: IWebChromeClient?) {
        if (chromeClient != null) {
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onJsPrompt(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?
                ): Boolean {
                    // When tracking is on and WebPerformanceAnalytics claims the message,
                    // confirming and returning true consumes the prompt before default handling
                    // sees it.
                    if (YzWebContainer.isTrackPerformance) {
                        val isTrackPerformance = WebPerformanceAnalytics.onJsPrompt(this@X5WebViewHolder, message)
                        if (isTrackPerformance) {
                            result?.confirm()
                            return true
                        }
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result)
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    chromeClient.onProgressChanged(this@X5WebViewHolder, newProgress)
                }

                override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                    super.onReceivedIcon(view, icon)
                    chromeClient.onReceivedIcon(this@X5WebViewHolder, icon)
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    YzWebContainer.runIfPerformanceTrack {
                        WebPerformanceAnalytics.onReceivedTitle(this@X5WebViewHolder)
                    }
                    chromeClient.onReceivedTitle(this@X5WebViewHolder, title)
                }

                // @Keep stops code shrinking from removing or renaming this method. The callback
                // is stored in uploadMsgs so onFileChooseResults can answer it once the
                // IWebChromeClient has picked files.
                @Keep
                @RequiresApi(21)
                override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                    uploadMsgs = filePathCallback
                    return chromeClient.onShowFileChooser(this@X5WebViewHolder, filePathCallback, X5FileChooserParamsWrapper(fileChooserParams))
                }

                // The callback is kept in uploadMsg for onFileChooseResult; the IWebChromeClient
                // receives only the accept type and capture.
                @Keep
                override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                    this@X5WebViewHolder.uploadMsg = uploadMsg
                    chromeClient.openFileChooser(acceptType, capture)
                }
            }
        }
    }

    /**
     * Page events go to the IWebClient first and then to each load listener; a null client leaves
     * the existing one in place.
     */
    override fun setWebViewClient(client: IWebClient?) {
        if (client != null) {
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    client.onPageFinished(this@X5WebViewHolder, url)
                    loadListeners.forEach {
                        it.onPageFinish(this@X5WebViewHolder, url)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    client.onPageStarted(this@X5WebViewHolder, url, favicon)
                    loadListeners.forEach {
                        it.onPageStart(this@X5WebViewHolder, url, favicon)
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    client.onReceivedError(this@X5WebViewHolder, errorCode, description, failingUrl)
                }

                // Only per-holder rules apply here, not global interceptors or rules. Example: a
                // rule maps A to B, so replaceUrl is B and isRedirectedUrl is true. If the client
                // declines, loadUrl(B) runs the full pipeline, and returning true stops the
                // WebView from loading A. With no rules or no change, false lets the WebView load
                // the URL itself.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    request?.also { res ->
                        var isRedirectedUrl = false
                        val url = res.url.toString()
                        var replaceUrl = url
                        if (urlReplaceRules.isNotEmpty()) {
                            urlReplaceRules.forEach {
                                val targetUrl = it.getTargetUrl(replaceUrl)
                                if (targetUrl != null) {
                                    replaceUrl = targetUrl
                                }
                            }
                            isRedirectedUrl = replaceUrl != url
                        }

                        // Recorded before the client is asked, so it holds the rewritten URL even
                        // if the client takes over.
                        this@X5WebViewHolder.currentUrl = replaceUrl

                        // The client sees the rewritten URL through the wrapper, not the original
                        // request URL.
                        val requestWrapper = X5ResourceRequestWrapper(res)
                        requestWrapper.setUrl(replaceUrl)
                        if (client.shouldOverrideUrlLoading(this@X5WebViewHolder, requestWrapper)) {
                            return true
                        }
                        if (isRedirectedUrl) {
                            this@X5WebViewHolder.loadUrl(replaceUrl)
                            return true
                        }
                    }

                    return false
                }

                // Same flow as the request overload, but the client gets the rewritten string; a
                // null url returns false.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.also { _ ->
                        var isRedirectedUrl = false
                        var replaceUrl = url
                        if (urlReplaceRules.isNotEmpty()) {
                            urlReplaceRules.forEach {
                                val targetUrl = it.getTargetUrl(replaceUrl)
                                if (targetUrl != null) {
                                    replaceUrl = targetUrl
                                }
                            }
                            isRedirectedUrl = replaceUrl != url
                        }

                        this@X5WebViewHolder.currentUrl = replaceUrl

                        if (client.shouldOverrideUrlLoading(this@X5WebViewHolder, replaceUrl)) {
                            return true
                        }
                        if (isRedirectedUrl) {
                            this@X5WebViewHolder.loadUrl(replaceUrl!!)
                            return true
                        }
                    }
                    return false
                }
            }
        }
    }

    override fun stopLoading() {
        webView?.stopLoading()
    }

    /**
     * Removing a null rule or one that was never registered does nothing.
     */
    override fun unregisterWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
        urlReplaceRule?.also {
            urlReplaceRules.remove(it)
        }
    }
}
