/*
 * Writes and clears cookies in the X5 CookieManager, holding one shared lock so a clear and a
 * write never interleave, and persisting each change right after it is made. Both methods return
 * silently on a null context and log, then swallow, any exception from the cookie store.
 */
package com.youzan.mobile.support.impl.web.web.x5

import android.content.Context
import android.os.Build
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.youzan.mobile.support.impl.web.utils.WebLog

object X5CookieManager {

  private val lock = Any()

  fun clearSessionCookie(context: Context?) {
    synchronized(lock) {
      if (context == null) {
        return
      }
      try {
        WebLog.d("X5_Cookie","Remove all cookies")
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        // Persists the removal with CookieSyncManager.sync before Lollipop and with
        // CookieManager.flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          CookieSyncManager.getInstance().sync()
        } else {
          cookieManager.flush()
        }
      } catch (e: Exception) {
        e.printStackTrace()
        WebLog.e("X5_Cookie","System webView clear cookie failed.")
      }
    }
  }

  fun saveSessionCookie(context: Context?, host: String?, cookie: String?) {
    synchronized(lock) {
      if (context == null) {
        return
      }
      if (host == null || host.isBlank()) {
        return
      }
      // A null cookie is skipped, but an empty one is not checked and is passed on to setCookie.
      if (cookie == null) {
        return
      }
      try {
        WebLog.d("X5_Cookie","Host[$host] add cookie [$cookie]")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie(host, cookie)
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          CookieSyncManager.getInstance().sync()
        } else {
          cookieManager.flush()
        }
      } catch (e: Exception) {
        e.printStackTrace()
        WebLog.e("X5_Cookie","System webView write cookie failed.")
      }
    }
  }
}
