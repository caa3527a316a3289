/*
 * Adapts an X5WebView to the IWebSettings interface so callers can configure it without touching
 * the X5 settings type directly. Every setter looks up the view's settings object anew through
 * getWebSettings and forwards the value unchanged to the X5 method of the same name. When the view
 * or its settings are null, the safe calls turn each setter into a no-op, so there is no required
 * call order and no error is raised. The wrapper keeps no state beyond the view reference.
 */
package com.youzan.mobile.support.impl.web.web.x5

import com.youzan.mobile.ebizcore.support.web.web.IWebSettings

class X5WebViewSettingsWrapper(val webView: X5WebView?) : IWebSettings {

    /**
     * Read on every call rather than cached, so a null view or null settings makes the calling
     * setter silently do nothing instead of throwing.
     */
    private fun getWebSettings() = webView?.settings

    override fun setAllowContentAccess(value: Boolean) {
        getWebSettings()?.setAllowContentAccess(value)
    }

    override fun setAllowFileAccess(value: Boolean) {
        getWebSettings()?.setAllowFileAccess(value)
    }

    override fun setAllowFileAccessFromFileURLs(value: Boolean) {
        getWebSettings()?.setAllowFileAccessFromFileURLs(value)
    }

    override fun setAllowUniversalAccessFromFileURLs(value: Boolean) {
        getWebSettings()?.setAllowUniversalAccessFromFileURLs(value)
    }

    override fun setAppCacheEnabled(value: Boolean) {
        getWebSettings()?.setAppCacheEnabled(value)
    }

    /**
     * The size goes through unchecked, so zero or negative values reach X5 exactly as given.
     */
    override fun setAppCacheMaxSize(value: Long) {
        getWebSettings()?.setAppCacheMaxSize(value)
    }

    override fun setAppCachePath(value: String) {
        getWebSettings()?.setAppCachePath(value)
    }

    override fun setBlockNetworkImage(value: Boolean) {
        getWebSettings()?.setBlockNetworkImage(value)
    }

    override fun setBuiltInZoomControls(value: Boolean) {
        getWebSettings()?.setBuiltInZoomControls(value)
    }

    /**
     * The int is passed through untranslated, so it must already be a value the X5 settings type
     * understands.
     */
    override fun setCacheMode(value: Int) {
        getWebSettings()?.setCacheMode(value)
    }

    override fun setDatabaseEnabled(value: Boolean) {
        getWebSettings()?.setDatabaseEnabled(value)
    }

    override fun setDatabasePath(value: String) {
        getWebSettings()?.setDatabasePath(value)
    }

    /**
     * Left empty so the interface is still satisfied; the value is dropped and has no effect on
     * the view.
     */
    override fun setDisabledActionModeMenuItems(value: Int) {
        // Not in the X5 (tbs 44286) WebSettings.
    }

    override fun setDisplayZoomControls(value: Boolean) {
        getWebSettings()?.setDisplayZoomControls(value)
    }

    override fun setDomStorageEnabled(value: Boolean) {
        getWebSettings()?.setDomStorageEnabled(value)
    }

    override fun setEnableSmoothTransition(value: Boolean) {
        getWebSettings()?.setEnableSmoothTransition(value)
    }

    override fun setGeolocationDatabasePath(value: String) {
        getWebSettings()?.setGeolocationDatabasePath(value)
    }

    override fun setGeolocationEnabled(value: Boolean) {
        getWebSettings()?.setGeolocationEnabled(value)
    }

    override fun setJavaScriptEnabled(value: Boolean) {
        getWebSettings()?.setJavaScriptEnabled(value)
    }

    override fun setLoadWithOverviewMode(value: Boolean) {
        getWebSettings()?.setLoadWithOverviewMode(value)
    }

    override fun setMediaPlaybackRequiresUserGesture(value: Boolean) {
        getWebSettings()?.setMediaPlaybackRequiresUserGesture(value)
    }

    /**
     * Also forwarded raw, with no mapping between platform and X5 mode values.
     */
    override fun setMixedContentMode(value: Int) {
        getWebSettings()?.setMixedContentMode(value)
    }

    override fun setNavDump(value: Boolean) {
        getWebSettings()?.setNavDump(value)
    }

    override fun setNeedInitialFocus(value: Boolean) {
        getWebSettings()?.setNeedInitialFocus(value)
    }

    /**
     * Empty for the same reason as setDisabledActionModeMenuItems; the flag is discarded.
     */
    override fun setOffscreenPreRaster(value: Boolean) {
        // Not in the X5 (tbs 44286) WebSettings.
    }

    override fun setPluginsEnabled(value: Boolean) {
        getWebSettings()?.setPluginsEnabled(value)
    }

    override fun setSafeBrowsingEnabled(value: Boolean) {
        getWebSettings()?.setSafeBrowsingEnabled(value)
    }

    override fun setSaveFormData(value: Boolean) {
        getWebSettings()?.setSaveFormData(value)
    }

    override fun setSavePassword(value: Boolean) {
        getWebSettings()?.setSavePassword(value)
    }

    override fun setSupportMultipleWindows(value: Boolean) {
        getWebSettings()?.setSupportMultipleWindows(value)
    }

    override fun setSupportZoom(value: Boolean) {
        getWebSettings()?.setSupportZoom(value)
    }

    override fun setUseWebViewBackgroundForOverscrollBackground(value: Boolean) {
        getWebSettings()?.setUseWebViewBackgroundForOverscrollBackground(value)
    }

    override fun setUseWideViewPort(value: Boolean) {
        getWebSettings()?.setUseWideViewPort(value)
    }

    /**
     * setUserAgent and setUserAgentString forward to two separate X5 methods, and neither calls
     * the other here.
     */
    override fun setUserAgent(value: String) {
        getWebSettings()?.setUserAgent(value)
    }

    override fun setUserAgentString(value: String) {
        getWebSettings()?.setUserAgentString(value)
    }
}
