/*
 * Adapts a platform WebResourceRequest to IWebResourceRequest, passing the method, headers,
 * gesture and main-frame queries straight through. Only the URL can be changed: setUrl stores a
 * replacement string that getUrl parses on each call, and setting null brings back the request's
 * own URL.
 */
package com.youzan.mobile.support.impl.web.web.system

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.annotation.RequiresApi
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest

@RequiresApi(value = 21)
class SystemResourceRequestWrapper(private val request: WebResourceRequest) : IWebResourceRequest {

    /**
     * Null until setUrl is called; setUrl only writes this field and leaves the wrapped request as
     * it is.
     */
    private var replacedUrl: String? = null

    override fun getMethod(): String {
        return request.method
    }

    override fun getRequestHeaders(): Map<String, String> {
        return request.requestHeaders
    }

    override fun getUrl(): Uri {
        val replaceUrl = replacedUrl
        return if (replaceUrl == null) {
            request.url
        } else {
            Uri.parse(replaceUrl)
        }
    }

    override fun hasGesture(): Boolean {
        return request.hasGesture()
    }

    override fun isForMainFrame(): Boolean {
        return request.isForMainFrame
    }

    override fun setUrl(url: String?) {
        this.replacedUrl = url
    }
}
