/*
 * Adapts the X5 WebChromeClient.FileChooserParams to the IFileChooserParams interface, forwarding
 * every call to the wrapped object.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.tencent.smtt.sdk.WebChromeClient
import com.youzan.mobile.ebizcore.support.web.web.external.IFileChooserParams

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class X5FileChooserParamsWrapper(private val params: WebChromeClient.FileChooserParams?) : IFileChooserParams {

  override fun createIntent(): Intent? {
    return params?.createIntent()
  }

  override fun getAcceptTypes(): Array<String>? {
    return params?.acceptTypes
  }

  override fun getFilenameHint(): String? {
    return params?.filenameHint
  }

  override fun getMode(): Int? {
    return params?.mode
  }

  override fun getTitle(): CharSequence? {
    return params?.title
  }

  /**
   * With no wrapped params every other getter returns null, while this one falls back to false
   * because its return type is a non-null Boolean.
   */
  override fun isCaptureEnabled(): Boolean {
    return params?.isCaptureEnabled ?: false
  }

}
