/*
 * Adapts the X5 SDK's DownloadListener to IWebDownloadListener, passing each download-start
 * event's arguments through unchanged.
 */
package com.youzan.mobile.support.impl.web.web.x5

import com.tencent.smtt.sdk.DownloadListener
import com.youzan.mobile.ebizcore.support.web.web.IWebDownloadListener

internal class DownloadListenerAdapter internal constructor(private val listener: IWebDownloadListener) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // X5WebViewHolder.setDownloadListener wraps the listener in a new adapter on every call.
        listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
    }
}
