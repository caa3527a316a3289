/*
 * Wraps an X5 WebResourceRequest as an IWebResourceRequest, passing each read through to it except
 * the URL, which a caller can replace with setUrl.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest

class X5ResourceRequestWrapper(private val request: WebResourceRequest): IWebResourceRequest {

  private var replaceUrl: String? = null

  override fun getMethod(): String {
    return request.method
  }

  override fun getRequestHeaders(): Map<String, String> {
    return request.requestHeaders
  }

  /**
   * Returns the parsed replacement when one is set, and passing null to setUrl restores the
   * request's own URL.
   */
  override fun getUrl(): Uri {
    val url = replaceUrl
    return if(url == null) request.url else Uri.parse(url)
  }

  override fun hasGesture(): Boolean {
    return request.hasGesture()
  }

  override fun isForMainFrame(): Boolean {
    return request.isForMainFrame
  }

  override fun setUrl(url: String?) {
    replaceUrl = url
  }
}
