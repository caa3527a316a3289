/*
 * Supplies default push settings: which vendor connection to try first and which to fall back to,
 * whether a connection starts in notification mode, the timeouts, the retry interval and the
 * foreground notification text. Each decision is a fixed rule built on the ROM checks in
 * PlatformUtil, and the class is open so subclasses can override any of them.
 */
package com.youzan.mobile.push

import android.content.Context
import android.text.TextUtils
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.HuaweiPushConnection
import com.youzan.mobile.push.connection.MeizuPushConnection
import com.youzan.mobile.push.connection.OppoPushConnection
import com.youzan.mobile.push.connection.PushConnection
import com.youzan.mobile.push.connection.VivoPushConnection
import com.youzan.mobile.push.connection.XiaomiPushConnection
import com.youzan.mobile.push.util.PlatformUtil

/**
 * Description: 下面这些只是给一个默认值，业务方可以用于参考，然后根据自己的业务逻辑进行调整
 */
open class DefaultPlatformAdapter : PushPlatformAdapter {
    override fun firstConnection(context: Context): PushConnection {
        // Checks run in order, so a device reporting MIUI gets Xiaomi even if a later check would
        // also pass. Meizu and Oppo are never picked first here, and anything unmatched goes to
        // Getui.
        return when {
            PlatformUtil.isMIUI() -> XiaomiPushConnection
            PlatformUtil.isEMUI() -> HuaweiPushConnection
            PlatformUtil.supportVivoPush(context) -> VivoPushConnection
            else -> GetuiPushConnection
        }
    }

    override fun backupConnection(context: Context, firstConnection: PushConnection): PushConnection {
        // Every vendor connection falls back to Getui, while Getui or any other connection falls
        // back to Xiaomi.
        return when {
            firstConnection is XiaomiPushConnection -> GetuiPushConnection
            firstConnection is HuaweiPushConnection -> GetuiPushConnection
            firstConnection is MeizuPushConnection -> GetuiPushConnection
            firstConnection is VivoPushConnection -> GetuiPushConnection
            firstConnection is OppoPushConnection -> GetuiPushConnection
            else -> XiaomiPushConnection
        }
    }

    override fun initByNotificationWay(context: Context, connection: PushConnection): Boolean {
        // Xiaomi and Huawei return true only on their own ROM. Getui and unknown connections
        // return false, and the other vendors always return true.
        return when {
            connection is XiaomiPushConnection -> PlatformUtil.isMIUI()
            connection is HuaweiPushConnection -> PlatformUtil.isEMUI()
            connection is GetuiPushConnection -> false
            connection is MeizuPushConnection -> true
            connection is OppoPushConnection -> true
            connection is VivoPushConnection -> true
            else -> false
        }
    }

    /**
     * Returns the same value for every connection; the backup connection gets 60 instead.
     */
    override fun firstConnectionTimeoutSeconds(context: Context, connection: PushConnection): Long {
        return 30
    }

    override fun backupConnectionTimeoutSeconds(context: Context, connection: PushConnection): Long {
        return 60
    }

    override fun notificationConfiguration(context: Context): ZanPushForegroundConfiguration {
        // This is a lambda, so the app label is looked up again on every title() and content()
        // call. A label resource id of 0 means the app declares a literal label, which is used
        // instead of a string resource. An empty name becomes an empty string.
        val appName = {
            context.let {
                val applicationInfo = it.applicationInfo
                val stringId = applicationInfo.labelRes
                val name = if (stringId == 0) {
                    applicationInfo.nonLocalizedLabel.toString()
                } else {
                    it.getString(stringId)
                }

                if (TextUtils.isEmpty(name)) "" else name
            }
        }

        return object : ZanPushForegroundConfiguration {
            override fun icon(): Int {
                return context.applicationInfo.icon
            }

            override fun title(): String {
                return appName()
            }

            override fun content(): String {
                // The fixed suffix tells the user that the app is running and will notify them as
                // soon as new messages arrive.
                return appName() + "正在运行，有新消息时将立刻通知你"
            }

            override fun enableNotification(): Boolean {
                return true
            }
        }
    }

    /**
     * Returns 60 for every context.
     */
    override fun retryInterval(context: Context): Long {
        return 60
    }
}
