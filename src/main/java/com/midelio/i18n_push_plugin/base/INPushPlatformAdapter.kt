/*
 * Supplies the push library's foreground notification settings from the host app's own manifest
 * data: its launcher icon, its label as the title, an empty body, and notifications turned on.
 * Each call builds a fresh object that reads the Context only when the library asks for a field.
 */
package com.midelio.i18n_push_plugin.base

import android.content.Context
import android.text.TextUtils
import com.youzan.mobile.push.DefaultPlatformAdapter
import com.youzan.mobile.push.ZanPushForegroundConfiguration

internal class INPushPlatformAdapter : DefaultPlatformAdapter() {
    override fun notificationConfiguration(
        context: Context
    ) = object :
        ZanPushForegroundConfiguration {
        override fun icon(): Int {
            return context.applicationInfo.icon
        }

        override fun title(): String {
            return resolveAppLabel(context)
        }

        override fun content(): String {
            return ""
        }

        override fun enableNotification(): Boolean {
            return true
        }
    }

    companion object {
        /**
         * A labelRes of 0 means the label is not a string resource, so the plain manifest label is
         * used instead; an empty label comes back as "".
         */
        private fun resolveAppLabel(context: Context): String {
            val labelRes = context.applicationInfo.labelRes
            return if (labelRes == 0) {
                context.applicationInfo.nonLocalizedLabel.toString()
            } else {
                context.getString(labelRes)
            }.takeIf {
                !TextUtils.isEmpty(it)
            } ?: ""
        }
    }
}
