/*
 * Receives page progress, icon and title events for an IWebViewHolder. It also receives
 * file-chooser requests, given either by accept type and capture or by params with a Uri array
 * callback.
 */
package com.youzan.mobile.ebizcore.support.web.web

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback

import com.youzan.mobile.ebizcore.support.web.web.external.IFileChooserParams

interface IWebChromeClient {
    fun onProgressChanged(webView: IWebViewHolder, newProgress: Int)
    fun onReceivedIcon(webView: IWebViewHolder, icon: Bitmap?)
    fun onReceivedTitle(webView: IWebViewHolder, title: String?)
    //WebFileChooser
    fun openFileChooser(acceptType: String?, capture: String?)
    /**
     * The holder, callback and params may all be null, so an implementation checks them before
     * use.
     */
    fun onShowFileChooser(webView: IWebViewHolder?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: IFileChooserParams?):Boolean

}
