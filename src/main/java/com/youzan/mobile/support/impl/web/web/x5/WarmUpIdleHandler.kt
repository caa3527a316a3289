/*
 * Registered by X5WebViewHolder.preload, and run once the calling thread's message queue goes
 * idle.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.os.MessageQueue
import com.youzan.mobile.ebizcore.support.CoreSupport
import com.youzan.mobile.ebizcore.support.app.IApplicationSupport

// Fills the WebView pool while the main thread is idle.
internal object WarmUpIdleHandler : MessageQueue.IdleHandler {

    override fun queueIdle(): Boolean {
        CoreSupport.getSupport(IApplicationSupport::class.java)?.also { support ->
            if (support.getApplication() == null) return@also
            try {
                // Caps the pool at two: at size 1 a second view is added, at size 2 nothing
                // happens.
                if (X5WebViewHolder.pool.size < 2) {
                    X5WebViewHolder.pool.push(X5WebViewHolder.createWebView(support))
                }
            } catch (ignore: Exception) {
            }
        }
        // Returning false unregisters the handler, so each preload call adds at most one WebView.
        return false
    }
}
