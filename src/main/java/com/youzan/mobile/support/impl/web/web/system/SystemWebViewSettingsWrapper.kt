/*
 * Adapts the platform WebView's WebSettings to IWebSettings by forwarding each setter to the
 * settings of the wrapped view. The view may be null, and every forwarding call uses a safe call,
 * so with no view each setter does nothing. Some setters ignore their argument entirely. Others
 * check the SDK level first, so older devices skip them silently rather than failing.
 */
package com.youzan.mobile.support.impl.web.web.system

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import com.youzan.mobile.ebizcore.support.web.web.IWebSettings

class SystemWebViewSettingsWrapper(
        val webView: WebView?
) : IWebSettings {
    /**
     * The settings are read from webView again on each access rather than cached, and are null
     * whenever webView is null.
     */
    private val webSettings: WebSettings?
        get() = webView?.settings

    /**
     * This setter and the next two accept a value through IWebSettings but never touch
     * WebSettings, so the value has no effect on this view.
     */
    override fun setNavDump(enabled: Boolean) {
        //do nothing
    }

    override fun setPluginsEnabled(enabled: Boolean) {
        //do nothing
    }

    override fun setUseWebViewBackgroundForOverscrollBackground(enabled: Boolean) {
        //do nothing
    }

    override fun setAllowContentAccess(enabled: Boolean) {
        webSettings?.allowContentAccess = enabled
    }

    override fun setAllowFileAccess(enabled: Boolean) {
        webSettings?.allowFileAccess = enabled
    }

    override fun setAllowFileAccessFromFileURLs(enabled: Boolean) {
        webSettings?.allowFileAccessFromFileURLs = enabled
    }

    override fun setAllowUniversalAccessFromFileURLs(enabled: Boolean) {
        webSettings?.allowUniversalAccessFromFileURLs = enabled
    }

    override fun setAppCacheEnabled(enabled: Boolean) {
        // The app cache is gone from WebSettings since API 33.
    }

    override fun setAppCacheMaxSize(value: Long) {
        // The app cache is gone from WebSettings since API 33.
    }

    override fun setAppCachePath(value: String) {
        // The app cache is gone from WebSettings since API 33.
    }

    override fun setBlockNetworkImage(enabled: Boolean) {
        webSettings?.blockNetworkImage = enabled
    }

    override fun setBuiltInZoomControls(enabled: Boolean) {
        webSettings?.builtInZoomControls = enabled
    }

    /**
     * The value goes through unchecked, so it should be one of the WebSettings LOAD_* cache mode
     * constants.
     */
    override fun setCacheMode(value: Int) {
        webSettings?.cacheMode = value
    }

    override fun setDatabaseEnabled(enabled: Boolean) {
        webSettings?.databaseEnabled = enabled
    }

    override fun setDatabasePath(value: String) {
        webSettings?.databasePath = value
    }

    /**
     * This is a bitmask of WebSettings MENU_ITEM_* flags. Below Android N (API 24) the call is
     * dropped without notice.
     */
    override fun setDisabledActionModeMenuItems(value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webSettings?.disabledActionModeMenuItems = value
        }
    }

    override fun setDisplayZoomControls(enabled: Boolean) {
        webSettings?.displayZoomControls = enabled
    }

    override fun setDomStorageEnabled(enabled: Boolean) {
        webSettings?.domStorageEnabled = enabled
    }

    override fun setEnableSmoothTransition(enabled: Boolean) {
        webSettings?.setEnableSmoothTransition(enabled)
    }

    override fun setGeolocationDatabasePath(value: String) {
        webSettings?.setGeolocationDatabasePath(value)
    }

    override fun setGeolocationEnabled(enabled: Boolean) {
        webSettings?.setGeolocationEnabled(enabled)
    }

    override fun setJavaScriptEnabled(enabled: Boolean) {
        webSettings?.javaScriptEnabled = enabled
    }

    override fun setLoadWithOverviewMode(enabled: Boolean) {
        webSettings?.loadWithOverviewMode = enabled
    }

    override fun setMediaPlaybackRequiresUserGesture(enabled: Boolean) {
        // On API levels below JELLY_BEAN_MR1 the requested value is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings?.mediaPlaybackRequiresUserGesture = enabled
        }

    }

    /**
     * The value should be one of the WebSettings MIXED_CONTENT_* constants. Below Lollipop nothing
     * is set.
     */
    override fun setMixedContentMode(value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings?.mixedContentMode = value
        }
    }

    override fun setNeedInitialFocus(enabled: Boolean) {
        webSettings?.setNeedInitialFocus(enabled)
    }

    /**
     * Applied only from Android M (API 23) on. Earlier devices ignore it.
     */
    override fun setOffscreenPreRaster(enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings?.offscreenPreRaster = enabled
        }
    }

    /**
     * Applied only from Android O (API 26) on. Earlier devices ignore it.
     */
    override fun setSafeBrowsingEnabled(enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings?.safeBrowsingEnabled = enabled
        }
    }

    override fun setSaveFormData(enabled: Boolean) {
        webSettings?.saveFormData = enabled
    }

    override fun setSavePassword(enabled: Boolean) {
        webSettings?.savePassword = enabled
    }

    override fun setSupportMultipleWindows(enabled: Boolean) {
        webSettings?.setSupportMultipleWindows(enabled)
    }

    override fun setSupportZoom(enabled: Boolean) {
        webSettings?.setSupportZoom(enabled)
    }

    override fun setUseWideViewPort(enabled: Boolean) {
        webSettings?.useWideViewPort = enabled
    }

    /**
     * Both setUserAgent and setUserAgentString write the same userAgentString, so whichever is
     * called last wins.
     */
    override fun setUserAgent(value: String) {
        webSettings?.userAgentString = value
    }

    override fun setUserAgentString(value: String) {
        webSettings?.userAgentString = value
    }
}
