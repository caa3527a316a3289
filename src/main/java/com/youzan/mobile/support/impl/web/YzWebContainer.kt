/*
 * Holds process-wide web container settings in companion statics and wires the web and JS bridge
 * implementations into CoreSupport. init registers WebSupportImpl and JsBridgeSupportImpl as
 * providers and seeds the default page calls. It has to run before
 * JsBridgeSupportImpl.applyJsToWebView, because that method subscribes only the calls registered
 * by then. The setters just overwrite internal fields, and runIfPerformanceTrack gates optional
 * tracking code on isTrackPerformance.
 */
package com.youzan.mobile.support.impl.web

import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport
import com.youzan.mobile.support.impl.web.jsbridge.JsBridgeSupportImpl
import com.youzan.mobile.support.impl.web.web.WebSupportImpl
import com.youzan.mobile.support.impl.web.web.wsc.JsDoActionBackCall
import com.youzan.mobile.support.impl.web.web.wsc.JsDoActionCopyCall
import com.youzan.mobile.support.impl.web.web.wsc.JsGotoWebViewCall
import com.youzan.mobile.support.impl.web.web.wsc.JsWebReadyCall
import com.youzan.mobile.support.impl.web.web.x5.X5WebViewHolder

class YzWebContainer {

    companion object {
        /**
         * Starts as true, so debug behaviour stays on until setDebug(false) is called.
         */
        internal var isDebug: Boolean = true
        internal var isTrackPerformance = false
        internal var analyticsTracker: WebAnalyticsTrack? = null
        /**
         * Null until setUserAgent is called, and passing null resets it.
         */
        internal var userAgent: String? = null

        @JvmStatic
        fun init() {
            CoreSupport.registerProvider(IWebSupport::class.java, WebSupportImpl)
            CoreSupport.registerProvider(IJsBridgeSupport::class.java, JsBridgeSupportImpl)
            // The built-in page calls, before any web view subscribes its methods.
            JsBridgeSupportImpl.registerDefaultJsCall(JsDoActionBackCall())
            // Each default call is stored under its own class, so registering a second instance of
            // one of these classes would replace the first.
            JsBridgeSupportImpl.registerDefaultJsCall(JsDoActionCopyCall())
            JsBridgeSupportImpl.registerDefaultJsCall(JsGotoWebViewCall())
            JsBridgeSupportImpl.registerDefaultJsCall(JsWebReadyCall())
        }

        /**
         * this can preload the x5's WebView Instance
         */
        @JvmStatic
        fun openWebViewInstancePreload() {
            X5WebViewHolder.preload()
        }

        /**
         * The lambda runs only while tracking is on, and a null lambda is skipped in both cases.
         */
        internal fun runIfPerformanceTrack(track: (() -> Unit)?) {
            if(isTrackPerformance) {
                track?.invoke()
            }
        }

        @JvmStatic
        fun setIsTrackPerformance(isTrack: Boolean) {
            isTrackPerformance = isTrack
        }

        @JvmStatic
        fun setUserAgent(userAgent: String?) {
            this.userAgent = userAgent
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            isDebug = debug
        }

        @JvmStatic
        fun setAnalyticsTrack(tracker: WebAnalyticsTrack?) {
            analyticsTracker = tracker
        }
    }

    interface WebAnalyticsTrack {
        /**
         * params is optional and defaults to null when omitted.
         */
        fun track(eventId: String?, params: Map<String, String>? = null)
    }
}
