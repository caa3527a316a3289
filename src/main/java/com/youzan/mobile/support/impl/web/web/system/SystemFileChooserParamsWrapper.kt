/*
 * Adapts the platform WebView file chooser parameters to the IFileChooserParams interface by
 * forwarding each call to the wrapped object when there is one. With a null wrapped object every
 * getter returns null and isCaptureEnabled returns false, so callers must handle a null intent or
 * mode.
 */
package com.youzan.mobile.support.impl.web.web.system

import android.content.Intent
import android.webkit.WebChromeClient
import androidx.annotation.RequiresApi
import com.youzan.mobile.ebizcore.support.web.web.external.IFileChooserParams

@RequiresApi(value = 21)
class SystemFileChooserParamsWrapper(prams: WebChromeClient.FileChooserParams?) : IFileChooserParams {
    private val fileChooserParams: WebChromeClient.FileChooserParams? = prams

    override fun createIntent(): Intent? {
        return fileChooserParams?.createIntent()
    }

    override fun getAcceptTypes(): Array<String>? {
        return fileChooserParams?.acceptTypes
    }

    override fun getFilenameHint(): String? {
        return fileChooserParams?.filenameHint
    }

    override fun getMode(): Int? {
        return fileChooserParams?.mode
    }

    override fun getTitle(): CharSequence? {
        return fileChooserParams?.title
    }

    override fun isCaptureEnabled(): Boolean {
        return fileChooserParams?.isCaptureEnabled ?: false
    }
}
