/*
 * Supplies the icon resource, title, text and on/off switch for a foreground notification.
 */
package com.youzan.mobile.push

import androidx.annotation.DrawableRes

interface ZanPushForegroundConfiguration {
    @DrawableRes
    fun icon(): Int
    fun title(): String
    fun content(): String

    fun enableNotification(): Boolean
}
