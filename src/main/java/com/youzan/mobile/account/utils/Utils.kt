/*
 * Reports the device user agent and the app's version name, each with a fallback when the platform
 * call fails. In the user agent, every character outside printable ASCII is escaped.
 */
package com.youzan.mobile.account.utils

import android.content.Context
import android.os.Build
import android.webkit.WebSettings

object Utils {

    fun getUserAgent(context: Context): String {
        // WebSettings.getDefaultUserAgent exists only from API 17 and can throw, so both paths
        // fall back to the http.agent system property.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                System.getProperty("http.agent")
            }

        } else {
            System.getProperty("http.agent")
        }.let {
            return buildString {
                val len = it.length
                for (i in 0 until len) {
                    val c = it[i]
                    if (c.code > 31 && c.code < 127) {
                        append(c)
                    } else {
                        append(String.format("\\u%04x", c.code))
                    }
                }
            }
        }
    }

    fun getVersionName(context: Context): String {
        return try {
            val packageManager = context.packageManager
            val packInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            return packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "unknown"
        }
    }
}
