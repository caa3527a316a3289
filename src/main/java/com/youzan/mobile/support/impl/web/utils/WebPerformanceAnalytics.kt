/*
 * Times the phases of a page load, one tracker per URL. onWebStartLoad creates a tracker, and
 * WebView callbacks mark phases on it. On title receipt, scripts are injected that call prompt
 * with tagged messages, and onJsPrompt parses those messages and routes them to the tracker for
 * the holder's origin URL. onWebViewPageFinish reports the tracker and drops it. Each phase is
 * timed from the previous mark, so the durations depend on the order in which callbacks arrive.
 */
package com.youzan.mobile.support.impl.web.utils

import android.content.Context
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder
import com.youzan.mobile.support.impl.web.YzWebContainer

class WebPerformanceAnalytics {

    companion object {
        /**
         * An insertion-ordered map keyed by URL, shared by every WebView holder. Entries leave
         * only through onWebViewPageFinish or clearRecords.
         */
        private val trackers: MutableMap<String, WebTracker> = linkedMapOf()

        private fun loadDomCreatedJs(holder: IWebViewHolder) {
            WebLog.d("Performance", "loadDOMCrateJS")
            // The prompt text must match the "yz_prefs_action:<action>" format that onJsPrompt
            // splits on the colon.
            val js = "window.addEventListener('DOMContentLoaded', function() {prompt('yz_prefs_action:dom_created');});"
            val jsBuilder = StringBuilder().apply {
                append("javascript:")
                append(js)
            }
            holder.loadUrl(jsBuilder.toString())
        }

        private fun loadDomLoadedJs(holder: IWebViewHolder) {
            WebLog.d("Performance", "loadDOMLoadedJS")
            // Without a context the asset cannot be read, so nothing is injected.
            val ctx = holder.getContext() ?: return
            // The asset script is placed before this listener in the same javascript: URL, so it
            // runs before first_screen is called on DOMContentLoaded.
            val js = "window.addEventListener('DOMContentLoaded', function() {first_screen();});"
            val jsBuilder = StringBuilder().apply {
                append("javascript:")
                append(readPerformanceScript(ctx))
                append("\n")
                append(js)
            }
            holder.loadUrl(jsBuilder.toString())
        }

        private fun readPerformanceScript(context: Context): String {
            // The whole asset is read on every call, and use closes the reader. A missing asset
            // throws out of onReceivedTitle.
            return context.assets.open("web_performance_analytics_min.js").bufferedReader()
                    .use { it.readText() }
        }

        private fun loadPageLoadedJs(holder: IWebViewHolder) {
            WebLog.d("Performance", "loadPageOnLoadJS")
            val js = "window.addEventListener('load', function() {prompt('yz_prefs_action:page_loaded');});"
            val jsBuilder = StringBuilder().apply {
                append("javascript:")
                append(js)
            }
            holder.loadUrl(jsBuilder.toString())
        }

        fun clearRecords() {
            trackers.clear()
        }

        /**
         * Returns true when the message was handled here, and false so that the caller treats the
         * prompt as usual.
         */
        fun onJsPrompt(webView: IWebViewHolder, msg: String?): Boolean {
            WebLog.d("Performance", "onJsPrompt(), meessage is ${msg.orEmpty()}")
            if (!msg.isNullOrEmpty()) {
                // Exactly two parts are required. "yz_prefs_action:page_loaded" qualifies, while a
                // text with a second colon gives three parts and returns false.
                val msgBodies = msg.split(":")
                if (msgBodies.size == 2) {
                    if (msgBodies[0] == "yz_prefs_action") {
                        // Any other action under this prefix falls through to return false.
                        when (msgBodies[1].trim()) {
                            "dom_created" -> {
                                trackers[webView.getOriginUrl()]?.onWebDomCreateFinish()
                                return true
                            }
                            "page_loaded" -> {
                                trackers[webView.getOriginUrl()]?.onJsLoadedFinish()
                                return true
                            }
                        }
                    } else if (msgBodies[0] == "yz_prefs_first_screen") {
                        // The part after the colon must parse as a number.
                        val firstScreenTime = msgBodies[1].trim().toDoubleOrNull()?.toLong() ?: return true
                        // The text "1690.7" becomes 1690. A value that does not parse is still
                        // consumed, with a return of true and no mark.
                        trackers[webView.getOriginUrl()]?.onFirstScreenFinish(firstScreenTime)
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Runs again on each title receipt. The trackers keep only their first mark, so repeated
         * injections do not overwrite earlier timings.
         */
        fun onReceivedTitle(webView: IWebViewHolder) {
            loadDomCreatedJs(webView)
            loadPageLoadedJs(webView)
            loadDomLoadedJs(webView)

            trackers[webView.getOriginUrl()]?.onWebBlankPageFinish()
        }

        fun onWebObjectFinish(url: String) {
            trackers[url]?.onWebViewObjectReady()
        }

        /**
         * A second start for the same URL keeps the existing tracker and its original start time.
         */
        fun onWebStartLoad(url: String) {
            if (!trackers.containsKey(url)) {
                val tracker = DefaultWebTrack()
                tracker.onStart()
                trackers[url] = tracker
            }
        }

        /**
         * The tracker is reported before it is removed. A URL that was never started is ignored.
         */
        fun onWebViewPageFinish(url: String) {
            if (trackers.containsKey(url)) {
                trackers[url]?.onWebViewPageFinish()
                trackers[url]?.report()
                trackers.remove(url)
            }
        }

    }

    interface WebTracker {
        fun onStart()
        fun onWebViewObjectReady()
        fun onWebBlankPageFinish()
        fun onWebDomCreateFinish()
        fun onFirstScreenFinish(timestamp: Long)
        fun onJsLoadedFinish()
        fun onWebViewPageFinish()
        fun report()
    }

    class DefaultWebTrack : WebTracker {
        /**
         * -1 means not yet recorded. Each on* method records its value only once.
         */
        private var startTime = -1L
        private var webViewObjectCreateTime = -1L
        private var webBlankTime = -1L
        private var domCreateTime = -1L
        private var firstScreenTime = -1L
        private var jsLoadedTime = -1L
        private var pageFinishTime = -1L
        private var endTime = -1L

        /**
         * The baseline for the next phase. For example, with start at 1000 and the object ready at
         * 1150, that phase is 150; a blank page at 1400 then gives 250.
         */
        private var lastMarkTime = -1L

        override fun onStart() {
            if (startTime < 0) {
                startTime = System.currentTimeMillis()
                lastMarkTime = startTime
            }
        }

        override fun onWebViewObjectReady() {
            if (webViewObjectCreateTime < 0) {
                val now = System.currentTimeMillis()
                webViewObjectCreateTime = now - lastMarkTime
                lastMarkTime = now
            }
        }

        override fun onWebBlankPageFinish() {
            if (webBlankTime < 0) {
                val now = System.currentTimeMillis()
                webBlankTime = now - lastMarkTime
                lastMarkTime = now
            }
        }

        override fun onWebDomCreateFinish() {
            if (domCreateTime < 0) {
                val now = System.currentTimeMillis()
                domCreateTime = now - lastMarkTime
                lastMarkTime = now
            }
        }

        /**
         * This phase is measured from the page-supplied timestamp rather than from lastMarkTime.
         * It still moves the baseline forward.
         */
        override fun onFirstScreenFinish(timestamp: Long) {
            if (firstScreenTime < 0) {
                val now = System.currentTimeMillis()
                firstScreenTime = now - timestamp
                lastMarkTime = now
            }
        }

        override fun onJsLoadedFinish() {
            if (jsLoadedTime < 0) {
                val now = System.currentTimeMillis()
                jsLoadedTime = now - lastMarkTime
                lastMarkTime = now
                // endTime is set only here, so the overall time runs from start to the load event.
                endTime = now
            }
        }

        override fun onWebViewPageFinish() {
            if (pageFinishTime < 0) {
                val now = System.currentTimeMillis()
                pageFinishTime = now - lastMarkTime
                lastMarkTime = now
            }
        }

        override fun report() {
            WebLog.e("---------------Web 渲染统计---------------\n")
            WebLog.e("+ 渲染开始\n")
            WebLog.e("+ WebView 对象创建时间：${webViewObjectCreateTime}ms\n")
            WebLog.e("+ Web白屏时间：${webBlankTime}ms\n")
            WebLog.e("+ Web DOM树创建完成时间：${domCreateTime}ms\n")
            WebLog.e("+ 首屏渲染完成时间：${firstScreenTime}ms\n")
            WebLog.e("+ 前端渲染完成时间：${jsLoadedTime}ms\n")
            WebLog.e("+ WebView页面完成回调时间：${pageFinishTime}ms\n")
            // With start at 1000 and endTime at 2600, the total is 1600. It stays -1 if the load
            // event never arrived.
            WebLog.e("+ 整体渲染耗时：${if (endTime < 0) -1L else endTime - startTime}ms\n")
            WebLog.e("-----------------------------------------\n")
            // Runs even when debug logging is off. Nothing is sent if no analytics tracker is set,
            // and unrecorded phases are sent as "-1".
            YzWebContainer.analyticsTracker?.track(
                    "yz_web_container_web_pref", mapOf(
                    Pair("web_object_created", webViewObjectCreateTime.toString()),
                    Pair("web_blank", webBlankTime.toString()),
                    Pair("web_dom_created", domCreateTime.toString()),
                    Pair("web_first_screen", firstScreenTime.toString()),
                    Pair("web_loaded", jsLoadedTime.toString()),
                    Pair("web_finish_callback", pageFinishTime.toString())
            )
            )
        }
    }

}
