/*
 * Told when a page in an IWebViewHolder starts and finishes loading; url and favicon may be null.
 */
package com.youzan.mobile.ebizcore.support.web.web

import android.graphics.Bitmap

interface IWebLoadListener {
    fun onPageStart(webView: IWebViewHolder, url: String?, favicon: Bitmap?)
    fun onPageFinish(webView: IWebViewHolder, url: String?)
}
