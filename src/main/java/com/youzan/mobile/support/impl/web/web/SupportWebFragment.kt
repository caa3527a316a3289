/*
 * Shows a web page inside a fragment. onCreate reads options from the arguments and picks a web
 * view holder. onViewCreated builds the layout, ties page and chrome events to the progress bar,
 * swipe-to-refresh and the caller's IWebViewCallback, then loads the URL. Navigation runs through
 * the global rewrite and override rule sets of WebSupportImpl before the page may follow it. File
 * picking is a chain: the page's chooser request stores its params and asks for storage
 * permission, then registered choosers may claim it, or a system content picker opens and its
 * result comes back through onActivityResult.
 */
package com.youzan.mobile.support.impl.web.web

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.app.IApplicationSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebAction
import com.youzan.mobile.ebizcore.support.web.web.IWebChromeClient
import com.youzan.mobile.ebizcore.support.web.web.IWebClient
import com.youzan.mobile.ebizcore.support.web.web.IWebReadyCallback
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebSwipeRefreshListener
import com.youzan.mobile.ebizcore.support.web.web.IWebViewCallback
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.ebizcore.support.web.web.external.IFileChooserParams
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceError
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest
import com.youzan.mobile.support.impl.web.R
import com.youzan.mobile.support.impl.web.YzWebContainer
import com.youzan.mobile.support.impl.web.utils.WebLog
import com.youzan.mobile.support.impl.web.utils.WebPerformanceAnalytics
import com.youzan.mobile.support.impl.web.web.component.EbizWebSwipeRefreshLayout
import com.youzan.mobile.support.impl.web.web.system.SystemWebViewHolder
import com.youzan.mobile.zanpermissions.PermissionCallbacks
import com.youzan.mobile.zanpermissions.ZanPermissions

/**
 * Acts as the IWebAction for callers, passing load, reload and back navigation to the holder. As
 * the PermissionCallbacks receiver, it gets grant and deny results for its own permission
 * requests.
 */
class SupportWebFragment : Fragment(), IWebAction, PermissionCallbacks {
    /**
     * When non-null, gets every grant and deny result after this fragment has acted on it.
     */
    private var permissionCallbacks: PermissionCallbacks? = null

    companion object {
        /**
         * Keys read in onCreate. The newInstance overloads set only the URL and the system web
         * view flag, so the other options must already be in the extras bundle.
         */
        const val EXTRAS_URL = "support_web_fragment_holder_url"
        const val EXTRAS_USE_SYSTEM_WEB = "support_web_usw_system_webview"
        const val EXTRAS_SHOW_PROGRESS = "support_web_show_progress"
        const val EXTRAS_SWIPE_REFRESH_ENABLE = "support_web_swipe_refresh_enable"
        const val EXTRAS_NEED_REQUEST_LOCATION = "support_web_need_request_location"

        fun newInstance(): SupportWebFragment {
            return SupportWebFragment()
        }

        /**
         * The URL is written into the caller's own bundle, which then becomes the arguments, so
         * any URL key already in it is replaced.
         */
        fun newInstance(url: String, extras: Bundle?): SupportWebFragment {
            return SupportWebFragment().apply {
                val args = (extras ?: Bundle()).apply {
                    putString(EXTRAS_URL, url)
                }
                arguments = args
            }
        }

        /**
         * The flag given here replaces any EXTRAS_USE_SYSTEM_WEB value already in extras.
         */
        fun newInstance(url: String, extras: Bundle?, useSystemWeb: Boolean): SupportWebFragment {
            return SupportWebFragment().apply {
                val args = (extras ?: Bundle()).apply {
                    putString(EXTRAS_URL, url)
                    putBoolean(EXTRAS_USE_SYSTEM_WEB, useSystemWeb)
                }
                arguments = args
            }
        }
    }

    /**
     * These defaults match the fallbacks used in onCreate, so a fragment without arguments keeps
     * them.
     */
    private var webUrl: String? = null
    private var useSystemWebView: Boolean = false
    private var showProgress: Boolean = true
    private var swipeRefreshEnable: Boolean = true
    private var needRequestLocation: Boolean = true

    /**
     * Chosen once in onCreate. It stays null when the system view is off and no IWebSupport is
     * found; every web call then does nothing because each goes through a safe call.
     */
    private var webViewHolder: IWebViewHolder? = null
    private var webViewCallback: IWebViewCallback? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var headerLayout: FrameLayout
    private lateinit var footerLayout: FrameLayout
    /**
     * Views stay listed so onViewCreated can attach them, both those added before the view exists
     * and again when the view is recreated.
     */
    private val headerViews = mutableListOf<View>()
    private val footerViews = mutableListOf<View>()
    private var swipeRefreshLayout: EbizWebSwipeRefreshLayout? = null
    private var refreshListener: IWebSwipeRefreshListener? = null
    /**
     * Written by either chooser callback and read later by showFileChooser, once permission is
     * known, so the latest request wins.
     */
    private var fileChooserParams: IFileChooserParams? = null

    /**
     * The support lookup waits until the first read and then runs only once for this fragment.
     */
    private val webSupportLazy = lazy {
        CoreSupport.getSupport(IWebSupport::class.java)
    }

    private val webSupport: IWebSupport?
        get() {
            return webSupportLazy.value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, each field gets its fallback: the system view is off, and progress,
        // refresh and the location request are on.
        webUrl = arguments?.getString(EXTRAS_URL, null)
        useSystemWebView = arguments?.getBoolean(EXTRAS_USE_SYSTEM_WEB, false) ?: false
        showProgress = arguments?.getBoolean(EXTRAS_SHOW_PROGRESS, true) ?: true
        swipeRefreshEnable = arguments?.getBoolean(EXTRAS_SWIPE_REFRESH_ENABLE, true) ?: true
        needRequestLocation = arguments?.getBoolean(EXTRAS_NEED_REQUEST_LOCATION, true) ?: true
        // The load start is recorded only when tracking is active and a URL was given.
        YzWebContainer.runIfPerformanceTrack {
            webUrl?.let {
                WebPerformanceAnalytics.onWebStartLoad(it)
            }
        }
        if (useSystemWebView) {
            webViewHolder = SystemWebViewHolder.getInstance()
        } else {
            webViewHolder = webSupport?.getWebViewHolder()
        }
        // Registered here so JS-ready events reach whatever callback is current; setWebCallback
        // registers again.
        registerWebReadyCallback()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.ebiz_support_default_web_fragment, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerLayout =
            view.findViewById(R.id.ebiz_support_default_web_header_layout)
        footerLayout =
            view.findViewById(R.id.ebiz_support_default_web_footer_layout)
        // Each view is removed from its old parent first, because Android throws if a child that
        // already has a parent is added again. This matters when the view is recreated and an old
        // layout still holds the header.
        headerViews.forEach { (it.parent as? ViewGroup)?.removeView(it); headerLayout.addView(it) }
        footerViews.forEach { (it.parent as? ViewGroup)?.removeView(it); footerLayout.addView(it) }
        progressBar =
            view.findViewById(R.id.ebiz_support_default_web_progress_bar)
        swipeRefreshLayout =
            view.findViewById(R.id.ebiz_support_default_web_swipe_refresh_layout)
        // When the option is off, refresh stays disabled. onPageStarted disables it on every load,
        // and onPageFinished turns it back on only when the option is on.
        swipeRefreshLayout?.isEnabled = swipeRefreshEnable
        if (!showProgress) {
            progressBar.visibility = View.GONE
        }
        webViewHolder?.run {
            // The web view must be initialised before the clients are set and before getWebView
            // and loadUrl are used below.
            initWebView(context)
            webViewCallback?.onWebCreate(this)
            setWebViewClient(object : IWebClient {
                // Ends one page load: hides the bar, stops the refresh spinner, tells the callback
                // the page is ready and turns pull-to-refresh back on.
                override fun onPageFinished(webView: IWebViewHolder, url: String?) {
                    YzWebContainer.runIfPerformanceTrack {
                        webView.getOriginUrl()?.let { originUrl ->
                            if (originUrl.isNotEmpty()) {
                                WebPerformanceAnalytics.onWebViewPageFinish(originUrl)
                            }
                        }
                    }
                    if (showProgress) {
                        progressBar.visibility = View.GONE
                    }
                    swipeRefreshLayout?.isRefreshing = false
                    webViewCallback?.onWebReady(webView)
                    if (swipeRefreshEnable) {
                        swipeRefreshLayout?.isEnabled = true
                    }
                    WebLog.d("wsc_web_support", "onPageFinished: url: $url")
                }

                override fun onPageStarted(webView: IWebViewHolder, url: String?, favicon: Bitmap?) {
                    if (showProgress) {
                        progressBar.visibility = View.VISIBLE
                    }
                    // Pull-to-refresh stays off while a page loads; onPageFinished turns it back
                    // on.
                    swipeRefreshLayout?.isEnabled = false
                    WebLog.d("wsc_web_support", "onPageStarted: url: $url")
                }

                override fun shouldOverrideUrlLoading(
                    webView: IWebViewHolder,
                    url: String?
                ): Boolean {
                    // Each rewrite rule sees the result of the one before it, and a null result
                    // keeps the current URL. With rules mapping a to b and then b to c, a becomes
                    // c. The first override rule that returns true stops the web view from
                    // following the link; if none does, false lets it load normally. Here only the
                    // override rules receive the rewritten string.
                    var currentUrl: String? = url
                    // Global URL REWRITE
                    WebSupportImpl.webUrlReplaceRuleSet.forEach {
                        val rewriteUrl = it.getTargetUrl(currentUrl)
                        if (rewriteUrl != null) {
                            // Url rewritten
                            currentUrl = rewriteUrl
                        }
                    }
                    WebSupportImpl.webOverrideRuleSet.forEach {
                        val shouldOverride = it.shouldOverrideUrlLoading(webView, currentUrl)
                        if (shouldOverride) {
                            WebLog.d(
                                "wsc_web_support", "Url override, url is ${currentUrl
                                    ?: "NULL"}"
                            )
                            return true
                        }
                    }
                    return false
                }

                override fun onReceivedError(
                    webView: IWebViewHolder,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // Both error paths only stop the refresh spinner; the progress bar is left as
                    // it is.
                    swipeRefreshLayout?.isRefreshing = false
                }

                override fun onReceivedError(
                    webView: IWebViewHolder,
                    request: IWebResourceRequest?,
                    error: IWebResourceError?
                ) {
                    swipeRefreshLayout?.isRefreshing = false
                }

                override fun shouldOverrideUrlLoading(
                    view: IWebViewHolder,
                    request: IWebResourceRequest?
                ): Boolean {
                    // Unlike the string variant, the rewritten URL is written back into the
                    // request, and the override rules receive the request, not the string.
                    var currentUrl: String? = request?.getUrl()?.toString()
                    // Global URL REWRITE
                    WebSupportImpl.webUrlReplaceRuleSet.forEach {
                        val rewriteUrl = it.getTargetUrl(currentUrl)
                        if (rewriteUrl != null) {
                            // Url rewritten
                            currentUrl = rewriteUrl
                        }
                    }
                    request?.setUrl(currentUrl)
                    WebSupportImpl.webOverrideRuleSet.forEach {
                        val shouldOverride = it.shouldOverrideUrlLoading(view, request)
                        if (shouldOverride) {
                            WebLog.d(
                                "wsc_web_support", "Url override, url is ${request?.getUrl()
                                    ?: "NULL"}"
                            )
                            return true
                        }
                    }
                    return false
                }
            })
            setWebViewChromeClient(object : IWebChromeClient {
                override fun onProgressChanged(webView: IWebViewHolder, newProgress: Int) {
                    if (showProgress) {
                        // Progress updates are dropped when the bar is hidden by the option.
                        progressBar.progress = newProgress
                    }
                }

                override fun onReceivedTitle(webView: IWebViewHolder, title: String?) {
                    if (webViewCallback != null) {
                        WebLog.d("wsc_web_support", "onReceivedTitle: $title")
                        // A null or empty title reaches the callback as an empty string, so it
                        // never gets null.
                        webViewCallback?.onWebTitleGet(
                            if (TextUtils.isEmpty(
                                    title
                                )
                            ) "" else title!!
                        )
                    }
                }

                override fun onReceivedIcon(webView: IWebViewHolder, icon: Bitmap?) {}

                override fun openFileChooser(acceptType: String?, capture: String?) {
                    // This older entry point carries only the accept type. Every other parameter
                    // is null or false, so choosers that read the params see one type at most.
                    fileChooserParams = object : IFileChooserParams {

                        override fun createIntent(): Intent? {
                            return null
                        }

                        override fun getAcceptTypes(): Array<String>? {
                            return acceptType?.let { arrayOf(it) }
                        }

                        override fun getFilenameHint(): String? {
                            return null
                        }

                        override fun getMode(): Int? {
                            return null
                        }

                        override fun getTitle(): CharSequence? {
                            return null
                        }

                        override fun isCaptureEnabled(): Boolean {
                            return false
                        }
                    }
                    requestStoragePermission()
                }

                override fun onShowFileChooser(
                    webView: IWebViewHolder?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: IFileChooserParams?
                ): Boolean {
                    // Returning true claims the request. The picked files reach the page through
                    // the holder's onFileChooseResult or onFileChooseResults, called from
                    // onActivityResult or onPermissionsDenied.
                    this@SupportWebFragment.fileChooserParams = fileChooserParams
                    requestStoragePermission()
                    return true
                }
            })
            // The web view is moved into the refresh layout at full size, after being removed from
            // any earlier parent.
            swipeRefreshLayout?.let {
                val view = getWebView()
                view?.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                (view?.parent as? ViewGroup)?.removeView(view)
                it.addView(view)
                // With a listener set, the listener handles the refresh and the spinner is cleared
                // after 500 ms however long the listener takes. Without one, the page reloads and
                // onPageFinished or onReceivedError clears the spinner.
                it.setOnRefreshListener {
                    if (refreshListener != null) {
                        refreshListener?.onRefresh(this)
                        Handler().postDelayed({
                            swipeRefreshLayout?.isRefreshing = false
                        }, 500)
                    } else {
                        reload()
                    }
                }
            }
            // Nothing loads when no URL was given; callers then use loadUrl.
            webUrl?.let {
                YzWebContainer.runIfPerformanceTrack {
                    WebPerformanceAnalytics.onWebObjectFinish(it)
                }
                loadUrl(it)
            }
        }

        // Runs on every view creation unless turned off. Its request code 0 has no branch in
        // onPermissionsGranted.
        if (needRequestLocation) {
            requestLocationPermission()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1235 comes from the pre-Lollipop picker and passes a single URI. 1236 comes from the
        // Lollipop picker and passes an array, which is empty when the result has no data.
        if (requestCode == 1235) {
            webViewHolder?.onFileChooseResult(data?.data)
        } else if (requestCode == 1236) {
            val resultList: ArrayList<Uri> = ArrayList()
            data?.data?.apply {
                resultList.add(this)
            }
            webViewHolder?.onFileChooseResults(resultList.toTypedArray())
        } else {
            return super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this fragment as the receiver, so the outcome comes back to onPermissionsGranted
        // or onPermissionsDenied.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        // Records are cleared only when a URL was set, matching onCreate, which starts tracking
        // only then.
        YzWebContainer.runIfPerformanceTrack {
            webUrl?.run {
                WebPerformanceAnalytics.clearRecords()
            }
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * If the permission is already held, the chooser opens at once. Otherwise request code 2 is
     * used, and onPermissionsGranted resumes with showFileChooser.
     */
    private fun requestStoragePermission() {
        val perms: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (ZanPermissions.hasPermissions(activity, *perms)) {
            showFileChooser()
        } else {
            ZanPermissions.requestPermissions(
                this@SupportWebFragment,
                2,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun showFileChooser() {
        // If any params-aware chooser is registered, only that set is asked; otherwise the plain
        // set is. any stops at the first chooser that returns true. With no holder the result is
        // false, so the system picker opens.
        val consumedBy = webViewHolder?.let { webViewHolder ->
            if (WebSupportImpl.webFileChooserWithParamsSet.isNotEmpty()) {
                WebSupportImpl.webFileChooserWithParamsSet.any { it.shouldOverrideWebFileChooser(webViewHolder, fileChooserParams) }
            } else {
                WebSupportImpl.webFileChooserSet.any { it.shouldOverrideWebFileChooser(webViewHolder) }
            }
        } ?: false
        if (!consumedBy) {
            // Request codes are handled in onActivityResult
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                }
                val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                    putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                    putExtra(Intent.EXTRA_TITLE, "图片选择")
                }
                startActivityForResult(chooserIntent, 1236)
            } else {
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                i.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                startActivityForResult(
                    Intent.createChooser(i, "图片选择"),
                    1235
                )
            }
        }
    }

    /**
     * The callback reads webViewCallback when it fires, not when it is registered, so it reaches
     * whichever callback is current then.
     */
    private fun registerWebReadyCallback() {
        webViewHolder?.setWebReadyCallback(object : IWebReadyCallback {
            override fun onWebReady(webView: IWebViewHolder?) {
                webView?.let {
                    webViewCallback?.onWebJsReady(it)
                }
            }
        })
    }

    fun setSwipeRefreshListener(eZanWebSwipeRefreshListener: IWebSwipeRefreshListener?) {
        refreshListener = eZanWebSwipeRefreshListener
    }

    /**
     * A callback set after onViewCreated misses onWebCreate, which is called only there, but it
     * still gets ready, title and JS-ready events.
     */
    fun setWebCallback(webViewCallback: IWebViewCallback?) {
        this.webViewCallback = webViewCallback
        registerWebReadyCallback()
    }

    /**
     * A view given before onViewCreated waits there for headerLayout; a view given twice is added
     * once.
     */
    fun addHeaderView(view: View?) {
        // A view already listed is ignored, so it is added only once. It is attached now if the
        // layout exists; otherwise onViewCreated attaches it.
        view?.takeIf { it !in headerViews }?.apply {
            headerViews.add(view)
            if (::headerLayout.isInitialized) headerLayout.addView(view)
        }
    }

    /**
     * Same as addHeaderView, for footerLayout.
     */
    fun addFooterView(view: View?) {
        view?.takeIf { it !in footerViews }?.apply {
            footerViews.add(view)
            if (::footerLayout.isInitialized) footerLayout.addView(view)
        }
    }

    internal fun getWebView(): IWebViewHolder? {
        return webViewHolder
    }

    override fun loadUrl(url: String) {
        webViewHolder?.loadUrl(url)
    }

    override fun reload() {
        webViewHolder?.reload()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        // Only the storage request, code 2, resumes work here; other codes go only to
        // permissionCallbacks.
        when (requestCode) {
            2 -> {
                showFileChooser()
            }
        }
        permissionCallbacks?.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        val app: IApplicationSupport? =
            CoreSupport.getSupport(IApplicationSupport::class.java)
        // Uses a fixed fallback name when the app support or its name is null.
        val ebizAppName = app?.getAppName() ?: "应用"
        // Gives ZanPermissions the notice text and button labels for permissions the user chose
        // never to be asked about again.
        ZanPermissions.checkDeniedPermissionsNeverAskAgain(
            this,
            getString(R.string.ebiz_support_default_web_permission_denied_notice, ebizAppName),
            R.string.ebiz_support_default_web_permission_setting,
            R.string.ebiz_support_default_web_cancel,
            perms,
            null
        )
        // A denied storage request still answers the page with an empty result, using the same
        // Lollipop split as showFileChooser.
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webViewHolder?.onFileChooseResults(emptyArray<Uri>())
            } else {
                webViewHolder?.onFileChooseResult(null)
            }
        }
        permissionCallbacks?.onPermissionsDenied(requestCode, perms)
    }

    override fun canGoBack(): Boolean {
        // Returns false when there is no holder, so the caller handles back itself.
        return webViewHolder?.canGoBack() ?: false
    }

    override fun goBack() {
        webViewHolder?.goBack()
    }

    private fun requestLocationPermission() {
        val locationPermission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!ZanPermissions.hasPermissions(activity, *locationPermission)) {
            // Asked only when missing; the result is not acted on here beyond the denied notice.
            ZanPermissions.requestPermissions(this, 0, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
