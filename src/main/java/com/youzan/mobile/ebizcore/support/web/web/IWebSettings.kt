/*
 * Lists setters for web view configuration behind one interface, covering content and file access,
 * caching, storage, zoom, JavaScript, media, windows and the user agent. Callers can configure a
 * page without depending on a concrete WebView class. Each setter only writes a value; the
 * interface offers no getters to read settings back.
 */
package com.youzan.mobile.ebizcore.support.web.web

/**
 * Web Settings
 */
interface IWebSettings {
    fun setAllowContentAccess(allowContentAccess: Boolean)

    fun setAllowFileAccess(allowFileAccess: Boolean)

    fun setAllowFileAccessFromFileURLs(allowFileAccessFromFileURLs: Boolean)

    fun setAllowUniversalAccessFromFileURLs(allowUniversalAccessFromFileURLs: Boolean)

    fun setAppCacheEnabled(appCacheEnabled: Boolean)

    /**
     * The size is a Long in bytes, set separately from the path and the enable flag below.
     */
    fun setAppCacheMaxSize(value: Long)

    fun setAppCachePath(value: String)

    fun setBlockNetworkImage(blockNetworkImage: Boolean)

    fun setBuiltInZoomControls(builtInZoomControls: Boolean)

    /**
     * The mode is a bare Int, and this interface defines no constants for its allowed values.
     */
    fun setCacheMode(value: Int)

    fun setDatabaseEnabled(databaseEnabled: Boolean)

    fun setDatabasePath(value: String)

    fun setDisabledActionModeMenuItems(value: Int)

    fun setDisplayZoomControls(displayZoomControls: Boolean)

    fun setDomStorageEnabled(domStorageEnabled: Boolean)

    fun setEnableSmoothTransition(enableSmoothTransition: Boolean)

    fun setGeolocationDatabasePath(value: String)

    fun setGeolocationEnabled(geolocationEnabled: Boolean)

    fun setJavaScriptEnabled(javaScriptEnabled: Boolean)

    fun setLoadWithOverviewMode(loadWithOverviewMode: Boolean)

    fun setMediaPlaybackRequiresUserGesture(mediaPlaybackRequiresUserGesture: Boolean)

    /**
     * Like setCacheMode, this takes an Int code without constants declared here.
     */
    fun setMixedContentMode(value: Int)

    fun setNavDump(navDump: Boolean)

    fun setNeedInitialFocus(needInitialFocus: Boolean)

    fun setOffscreenPreRaster(offscreenPreRaster: Boolean)

    fun setPluginsEnabled(pluginsEnabled: Boolean)

    fun setSafeBrowsingEnabled(safeBrowsingEnabled: Boolean)

    fun setSaveFormData(saveFormData: Boolean)

    fun setSavePassword(savePassword: Boolean)

    fun setSupportMultipleWindows(supportMultipleWindows: Boolean)

    fun setSupportZoom(supportZoom: Boolean)

    fun setUseWebViewBackgroundForOverscrollBackground(useWebViewBackgroundForOverscrollBackground: Boolean)

    fun setUseWideViewPort(useWideViewPort: Boolean)

    /**
     * Takes the same String parameter as setUserAgentString below, and the interface itself gives
     * no difference between the two.
     */
    fun setUserAgent(value: String)

    fun setUserAgentString(value: String)
}
