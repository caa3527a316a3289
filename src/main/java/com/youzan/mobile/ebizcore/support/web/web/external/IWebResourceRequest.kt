/*
 * Describes a web resource request: its URL, frame and gesture flags, method and headers, with a
 * setter that replaces the URL.
 */
package com.youzan.mobile.ebizcore.support.web.web.external

import android.net.Uri

interface IWebResourceRequest {

    fun getUrl(): Uri?

    fun setUrl(url: String?)

    fun isForMainFrame(): Boolean

    fun hasGesture(): Boolean

    fun getMethod(): String?

    fun getRequestHeaders(): Map<String, String>?
}
