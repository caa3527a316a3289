/*
 * Wraps an Android system WebView behind the IWebViewHolder interface, so callers can drive
 * loading, navigation, cookies, file choosing and callbacks through one holder. initWebView must
 * run first: it creates the SystemWebView, applies settings and attaches the JS bridge. Until then
 * most methods do nothing or return a fallback, because webView is null. loadUrl passes a URL
 * through the global interceptors and replace rules in WebSupportImpl before loading it. In-page
 * navigations instead go through the holder's own replace rules, inside the WebViewClient built by
 * setWebViewClient. File chooser callbacks that the chrome client stores are answered once by
 * onFileChooseResult or onFileChooseResults and then cleared.
 */
package com.youzan.mobile.support.impl.web.web.system

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.youzan.mobile.ebizcore.support.CoreSupport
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
import com.youzan.mobile.support.impl.web.web.WebSupportImpl
import com.youzan.systemweb.StorageManager

class SystemWebViewHolder : IWebViewHolder {

  /**
   * Insertion-ordered key/value store filled by putParams and read by getParams; entries with a
   * null key or value are never stored.
   */
  private val params: MutableMap<String, String> = linkedMapOf()

  /**
   * Told of page start and finish after the IWebClient, but only once setWebViewClient has
   * installed a client; the hash set drops duplicates and gives no notification order.
   */
  private val loadListeners: MutableSet<IWebLoadListener> = hashSetOf()

  /**
   * Applied in insertion order only to in-page navigations; each rule receives the previous rule's
   * output, and a null result keeps the URL as it was.
   */
  private val urlReplaceRules: MutableSet<IWebUrlReplaceRule> = linkedSetOf()

  /**
   * Pending file chooser callbacks (multi-URI from onShowFileChooser, single-URI from
   * openFileChooser); each is cleared as soon as it is answered, so it gets one answer at most.
   */
  private var uploadMsgs: ValueCallback<Array<Uri>>? = null
  private var uploadMsg: ValueCallback<Uri>? = null
  /**
   * Set by the first loadUrl call and not changed afterwards.
   */
  private var originUrl: String? = null
  /**
   * Holds the URL passed to loadUrl before interceptors run, or the rewritten URL of the latest
   * navigation seen by shouldOverrideUrlLoading.
   */
  private var currentUrl: String? = null
  private var webView: SystemWebView? = null
  /**
   * Created lazily by getWebSettings.
   */
  private var webSettingsWrapper: SystemWebViewSettingsWrapper? = null

  private var readyCallback: IWebReadyCallback? = null

  /**
   * Returns null after printing the stack trace if the package lookup fails; the result only
   * supplies the version for the user agent.
   */
  private fun getAppPackageInfo(context: Context): PackageInfo? {
    try {
      return context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun configureWebSettings() {
    webView?.let { webView ->
      val webSetting = webView.settings
      val context = webView.context
      webSetting.javaScriptEnabled = true
      webSetting.useWideViewPort = true
      webSetting.loadWithOverviewMode = true
      webSetting.loadsImagesAutomatically = true
      //user agent setup
      val info = getAppPackageInfo(context)
      // Becomes empty when the package info or its versionName is missing, leaving only the
      // application name in the agent.
      val version = info?.versionName ?: ""
      // With no configured agent and versionName "5.2.0", " youzan_wsc_android/5.2.0" is appended
      // to the default agent; a configured value is followed directly by the version with no
      // separator.
      val mApplicationName = YzWebContainer.userAgent.let {
        if (it.isNullOrEmpty()) {
          "youzan_wsc_android/"
        } else {
          it
        }
      }
      webSetting.userAgentString = "${webSetting.userAgentString} $mApplicationName$version"
      webSetting.cacheMode = WebSettings.LOAD_DEFAULT
      // mixedContentMode only exists from API 21.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
      }
      // Remote content debugging is enabled only for builds whose application info carries
      // FLAG_DEBUGGABLE.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val appInfo = context.applicationInfo
        if ((appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
          WebView.setWebContentsDebuggingEnabled(true)
        }
      }
      webSetting.javaScriptCanOpenWindowsAutomatically = true
      webSetting.savePassword = false
      webSetting.saveFormData = false
      webSetting.domStorageEnabled = true
      webSetting.databaseEnabled = true
      webSetting.setGeolocationEnabled(true)
      webSetting.setGeolocationDatabasePath(context.filesDir.path)
      webSetting.builtInZoomControls = false

      // Fixes text scaling at 100 percent for pages in this view.
      webSetting.textZoom = 100
    }
  }

  @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
  override fun addJavascriptInterface(jsObj: Any?, name: String?) {
    webView?.addJavascriptInterface(jsObj, name)
  }

  override fun addWebLoadListener(listener: IWebLoadListener?) {
    // Null and already-present listeners are ignored.
    if (null != listener && !loadListeners.contains(listener)) {
      loadListeners.add(listener)
    }
  }

  override fun applyJsBridgeSupport() {
    // When no IJsBridgeSupport is registered with CoreSupport, no bridge is applied and nothing is
    // logged.
    CoreSupport.getSupport(IJsBridgeSupport::class.java)?.let {
      WebLog.d("wsc_web_support", "System WebView apply JsBridge Support.")
      it.applyJsToWebView(this)
    }
  }

  override fun canGoBack(): Boolean {
    return webView?.canGoBack() ?: false
  }

  override fun clearSessionCookie(context: Context?) {
    context?.let { nonNullContext ->
      try {
        // Failures are logged and not rethrown.
        StorageManager.Manager.clearAllCookie(nonNullContext)
      } catch (e: Exception) {
        WebLog.e("wsc_web_support", "Clear cookie failed.", e)
      }
    }
  }

  override fun destroy() {
    // The webView field keeps its reference after destroy, so a later initWebView call will not
    // create a new view.
    readyCallback = null
    webView?.destroy()
  }

  override fun getContext(): Context? {
    return webView?.context
  }

  override fun getCurrentUrl(): String? {
    return currentUrl
  }

  override fun getOriginUrl(): String? {
    return originUrl
  }

  override fun getParams(key: String): String? {
    return params[key]
  }

  override fun getTitle(): String? {
    return webView?.title
  }

  override fun getUrl(): String? {
    return webView?.url
  }

  override fun getWebScrollX(): Int {
    // -1 means no web view exists yet.
    return webView?.scrollX ?: -1
  }

  override fun getWebScrollY(): Int {
    return webView?.scrollY ?: -1
  }

  override fun getWebSettings(): IWebSettings {
    // The wrapper is rebuilt when it is missing or holds a null view, so one made before
    // initWebView is replaced once a view exists.
    if (null == webSettingsWrapper?.webView) {
      webSettingsWrapper = SystemWebViewSettingsWrapper(webView)
    }
    return webSettingsWrapper!!
  }

  override fun getWebView(): View? {
    return webView
  }

  override fun goBack() {
    webView?.goBack()
  }

  override fun initWebView(context: Context?) {
    // Only the first call creates the view; later calls ignore their context, and settings come
    // before the JS bridge.
    when (null == webView) {
      true -> {
        webView = SystemWebView(context)
        configureWebSettings()
        applyJsBridgeSupport()
      }
      else -> {}
    }
  }

  /**
   * Example: an interceptor turns "a" into "b" and every replace rule returns null, so "b" is
   * loaded; originUrl and currentUrl are set before the open rule can stop the load.
   */
  override fun loadUrl(url: String) {
    if (null == originUrl) originUrl = url
    currentUrl = url

    var finalUrl = url
    if (WebSupportImpl.webOpenUrlInterceptorSet.isNotEmpty()) {
      WebSupportImpl.webOpenUrlInterceptorSet.forEach {
        finalUrl = it.intercept(finalUrl) ?: finalUrl
      }
    }
    if (WebSupportImpl.webUrlReplaceRuleSet.isNotEmpty()) {
      WebSupportImpl.webUrlReplaceRuleSet.forEach {
        finalUrl = it.getTargetUrl(finalUrl) ?: finalUrl
      }
    }
    // An open rule may take over opening the url; otherwise the web view loads it
    WebSupportImpl.webUrlOpenRule?.apply {
      if (this.shouldOverrideWebUrlOpen(finalUrl, this@SystemWebViewHolder)) return
    }
    webView?.loadUrl(finalUrl)
  }

  /**
   * The single-URI callback takes priority; if only the multi-URI one is pending, the URI is
   * wrapped in a one-element array, and null is passed on as null.
   */
  override fun onFileChooseResult(uri: Uri?) {
    this.uploadMsg?.let {
      it.onReceiveValue(uri)
      uploadMsg = null
      return
    }
    this.uploadMsgs?.let {
      it.onReceiveValue(uri?.let { arrayOf(it) })
      uploadMsgs = null
      return
    }
  }

  /**
   * The multi-URI callback takes priority; a single-URI callback gets the first element, or null
   * when the array is null or empty.
   */
  override fun onFileChooseResults(uris: Array<Uri>?) {
    this.uploadMsgs?.let {
      it.onReceiveValue(uris)
      uploadMsgs = null
      return
    }
    this.uploadMsg?.let {
      it.onReceiveValue(uris?.let {
        if (!it.isEmpty()) {
          return@let it[0]
        }
        return@let null
      })
      uploadMsg = null
      return
    }
  }

  override fun onPause() {
    webView?.onPause()
  }

  override fun onResume() {
    webView?.onResume()
  }

  /**
   * Does nothing when no callback is set or after destroy cleared it.
   */
  override fun onWebReady() {
    this.readyCallback?.onWebReady(this)
  }

  override fun putParams(key: String?, value: String?) {
    if (null != key && null != value) params[key] = value
  }

  override fun registerWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
    if (null != urlReplaceRule) urlReplaceRules.add(urlReplaceRule)
  }

  override fun reload() {
    webView?.reload()
  }

  override fun reloadOnce() {
    // Behaves exactly like reload here.
    webView?.reload()
  }

  override fun saveSessionCookie(context: Context?,
                                 host: String?,
                                 cookie: String?) {
    // Both host and cookie must be non-blank, which also backs the host!! below; the single cookie
    // is wrapped in a one-item list.
    if (context != null && !host.isNullOrBlank() && !cookie.isNullOrBlank()) {
      try {
        val cookies = listOf(cookie)
        StorageManager.setCookie(context, host!!, cookies)
      } catch (e: Exception) {
        WebLog.e("wsc_web_support", "System webView write cookie failed.", e)
      }
    }
  }

  override fun setBlockNetworkImage(isBlock: Boolean) {
    webView?.settings?.blockNetworkImage = isBlock
  }

  override fun setDownloadListener(listener: IWebDownloadListener) {
    // Adapts the listener to the platform interface; before initWebView the listener is dropped.
    webView?.setDownloadListener(DownloadListenerWrapper(listener))
  }

  override fun setWebOnScrollChangedListener(listener: WebOnScrollChangedListener?) {
    webView?.setWebOnScrollChangedListener(listener)
  }

  override fun setWebReadyCallback(callback: IWebReadyCallback?) {
    this.readyCallback = callback
  }

  override fun setWebViewChromeClient(chromeClient: IWebChromeClient?) {
    // A null client leaves any installed client in place; otherwise each call replaces the whole
    // chrome client, and every hook calls super before forwarding with this holder in place of the
    // WebView.
    if (chromeClient == null) {
      return
    }
    webView?.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        chromeClient.onProgressChanged(this@SystemWebViewHolder, newProgress)
      }

      override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        chromeClient.onReceivedIcon(this@SystemWebViewHolder, icon)
      }

      override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        chromeClient.onReceivedTitle(this@SystemWebViewHolder, title)
      }

      @Keep
      @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
      override fun onShowFileChooser(webView: WebView?,
                                     filePathCallback: ValueCallback<Array<Uri>>?,
                                     fileChooserParams: FileChooserParams?): Boolean {
        // Stored so onFileChooseResults can answer it later; the client's return value tells
        // WebView whether the chooser was handled.
        uploadMsgs = filePathCallback
        return chromeClient.onShowFileChooser(this@SystemWebViewHolder, filePathCallback,
            SystemFileChooserParamsWrapper(fileChooserParams))
      }

      // Overrides WebChromeClient's hidden chooser hook of old WebView versions; @Keep stops
      // shrinking from removing or renaming it.
      @Keep
      override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
        // Stored so onFileChooseResult can answer it later.
        uploadMsg = valueCallback
        chromeClient.openFileChooser(acceptType, capture)
      }
    }
  }

  override fun setWebViewClient(webClient: IWebClient?) {
    // A null client leaves the current one; load listeners only fire through the client built
    // here.
    if (webClient == null) {
      return
    }
    webView?.webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webClient.onPageFinished(this@SystemWebViewHolder, url)
        loadListeners.forEach { it.onPageFinish(this@SystemWebViewHolder, url) }
      }

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webClient.onPageStarted(this@SystemWebViewHolder, url, favicon)
        loadListeners.forEach { it.onPageStart(this@SystemWebViewHolder, url, favicon) }
      }

      override fun onReceivedError(view: WebView?, errorCode: Int,
                                   description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        webClient.onReceivedError(this@SystemWebViewHolder, errorCode, description, failingUrl)
      }

      // Acts only on API 21 and above with a request; otherwise false lets WebView load the URL
      // itself.
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (null != request && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          var url = request.url.toString()
          if (null != url) {
            var targetUrl: String? = null
            val isUrlChanged: Boolean
            if (urlReplaceRules.isNotEmpty()) {
              targetUrl = url
              urlReplaceRules.forEach {
                targetUrl = it.getTargetUrl(targetUrl) ?: targetUrl
              }
              isUrlChanged = targetUrl != url
            } else {
              isUrlChanged = false
            }
            if (null != targetUrl) {
              url = targetUrl?: return false
            }
            this@SystemWebViewHolder.currentUrl = url
            // The wrapper passes the rewritten URL to the client instead of the request's own URL.
            val systemResourceRequest = SystemResourceRequestWrapper(request)
            systemResourceRequest.setUrl(url)
            if (webClient.shouldOverrideUrlLoading(this@SystemWebViewHolder, systemResourceRequest)) {
              return true
            }
            if (isUrlChanged) {
              this@SystemWebViewHolder.loadUrl(url)
              return true
            }
          }
        }
        return false
      }

      @SuppressWarnings("deprecation")
      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (null != url) {
          var targetUrl: String? = null
          val isUrlChanged: Boolean
          if (urlReplaceRules.isNotEmpty()) {
            targetUrl = url
            urlReplaceRules.forEach {
              targetUrl = it.getTargetUrl(targetUrl) ?: targetUrl
            }
            isUrlChanged = targetUrl != url
          } else {
            isUrlChanged = false
          }
          val finalUrl = if (null != targetUrl) targetUrl else url
          this@SystemWebViewHolder.currentUrl = finalUrl
          if (webClient.shouldOverrideUrlLoading(this@SystemWebViewHolder, finalUrl)) {
            return true
          }
          if (isUrlChanged) {
            // loadUrl also applies the global interceptors and replace rules to the rewritten URL
            // before loading it.
            this@SystemWebViewHolder.loadUrl(finalUrl!!)
            return true
          }
        }
        return false
      }
    }
  }

  override fun stopLoading() {
    webView?.stopLoading()
  }

  override fun unregisterWebUrlReplaceRule(urlReplaceRule: IWebUrlReplaceRule?) {
    // Null rules are ignored.
    if (null != urlReplaceRule) urlReplaceRules.remove(urlReplaceRule)
  }

  companion object {
    @JvmStatic
    fun getInstance(): SystemWebViewHolder {
      return SystemWebViewHolder()
    }
  }

  /**
   * Forwards platform download events to the IWebDownloadListener with every argument unchanged.
   */
  private class DownloadListenerWrapper(private val listener: IWebDownloadListener)
    : DownloadListener {

    override fun onDownloadStart(url: String,
                                 userAgent: String,
                                 contentDisposition: String,
                                 mimetype: String,
                                 contentLength: Long) {
      listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
    }
  }
}
