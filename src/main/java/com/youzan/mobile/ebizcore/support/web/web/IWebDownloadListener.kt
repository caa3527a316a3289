/*
 * Receives the details of a download that a page starts; any text argument may be null.
 */
package com.youzan.mobile.ebizcore.support.web.web

interface IWebDownloadListener {
    fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long)
}
