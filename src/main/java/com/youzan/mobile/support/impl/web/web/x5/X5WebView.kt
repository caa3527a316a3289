/*
 * Extends the YZ base WebView with the page settings this container uses and a hook for scroll
 * changes. initWebSettings is internal and the constructor does not run it, so code in this module
 * has to call it to apply the JavaScript, cache, user agent, mixed-content, debugging, storage and
 * geolocation settings. Scroll changes reach the listener, if one is set, after the base view has
 * handled them.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import com.youzan.mobile.ebizcore.support.web.web.WebOnScrollChangedListener
import com.youzan.mobile.support.impl.web.YzWebContainer
import com.youzan.x5web.YZBaseWebView

class X5WebView(context: Context?) : YZBaseWebView(context) {

  private var scrollChangedListener: WebOnScrollChangedListener? = null

  /**
   * 获取应用版本信息
   */
  private fun getAppPackageInfo(context: Context): PackageInfo? {
    // Stays null when the package lookup throws, and the user agent then gets no version suffix.
    var info: PackageInfo? = null
    try {
      info = context.applicationContext.packageManager.getPackageInfo(context.applicationContext.packageName, 0)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return info
  }

  @SuppressLint("SetJavaScriptEnabled")
  internal fun initWebSettings() {
    val settings = settings
    val context = context

    settings.javaScriptEnabled = true

    settings.setAppCacheEnabled(true)

    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    //自动加载图片
    settings.loadsImagesAutomatically = true

    val packageInfo = getAppPackageInfo(context)
    val versionName = packageInfo?.versionName ?: ""
    // Example: with no container user agent and version 1.2.0, a system UA "X" becomes "X
    // youzan_wsc_android/1.2.0". A custom userAgent is likewise followed directly by the version,
    // with no space between them.
    val ua = if(YzWebContainer.userAgent.isNullOrEmpty()) "youzan_wsc_android/" else YzWebContainer.userAgent
    val userAgentValue = settings.userAgentString + " $ua" + versionName
    settings.setUserAgentString(userAgentValue)

    settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT

    // From Lollipop, compatibility mode lets secure pages load some insecure subresources instead
    // of blocking all of them.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      //如果是调试版本，则打开远程调试的开关
      if((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        setWebContentsDebuggingEnabled(true)
      }
    }

    settings.javaScriptCanOpenWindowsAutomatically = true//js打开窗口

    settings.savePassword = false
    settings.saveFormData = false

    // locationmanager/webview定位
    settings.setDomStorageEnabled(true)
    settings.setDatabaseEnabled(true)
    settings.setGeolocationEnabled(true)
    val dir = context.filesDir

    // The geolocation database is stored in the app's private files directory.
    settings.setGeolocationDatabasePath(dir.path)

    //关闭内置缩放控件
    settings.setBuiltInZoomControls(false)
    settings.setTextZoom(100)
  }

  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)

    scrollChangedListener?.onScroll(l, t, oldl, oldt)
  }

  fun setWebOnScrollChangedListener(listener: WebOnScrollChangedListener?) {
    scrollChangedListener = listener
  }
}
