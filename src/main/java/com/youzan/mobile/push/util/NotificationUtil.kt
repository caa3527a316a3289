/*
 * Answers whether the app's notifications and its individual channels are enabled, make sound,
 * vibrate or may bypass Do Not Disturb, and opens the system settings screens where the user can
 * change them. Every channel check goes through getNotificationChannel, which yields null below
 * Android O or with a null context. Each check then answers true in that case, so callers only get
 * false when a real channel says so. logNotificationSetting writes the app-level results and every
 * channel to ZanPushLogger's appended log.
 */
package com.youzan.mobile.push.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.youzan.mobile.push.ZanPushLogger

object NotificationUtil {

    /**
     * 是否开启通知（context 为空的话返回true）
     * @param context [Context]
     **/
    @JvmStatic
    fun isNotificationEnabled(context: Context?): Boolean {
        // A null context counts as enabled, so a missing context never reports notifications as
        // off.
        if (context == null) return true
        // This is the app-wide switch only; a single blocked channel is reported by the channel
        // methods below instead.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 获取 NotificationChannel
      */
    @JvmStatic
    fun getNotificationChannel(context: Context?, channelId: String): NotificationChannel? {
        // Channels exist only from Android O. Below it, or without a context, this returns null,
        // and the system also returns null for an id that was never created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return mNotificationManager.getNotificationChannel(channelId)
        }
        return null
    }

    /**
     * 判断 NotificationChannel 是否开启（O以下或，channel为空的话返回true）
     */
    @JvmStatic
    fun getNotificationChannelEnable(context: Context?, channelId: String): Boolean {
        val notificationChannel = getNotificationChannel(context, channelId)

        // A null channel short-circuits to true before importance is read, so importance is only
        // checked for a real channel on O or later.
        return notificationChannel == null || // 渠道为空
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O || // 版本小于O
                notificationChannel.importance != NotificationManager.IMPORTANCE_NONE // 重要性不为 NONE 即视为开启
    }

    /**
     * 判断是否支持声音
     */
    @JvmStatic
    fun getNotificationChannelVoiceEnable(context: Context?, channelId: String): Boolean {
        val notificationChannel = getNotificationChannel(context, channelId)

        if (notificationChannel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true

        ZanPushLogger.logI("notification channel($channelId) importance: ${notificationChannel.importance}")
        // The threshold is IMPORTANCE_DEFAULT: IMPORTANCE_LOW (2) gives false, while
        // IMPORTANCE_DEFAULT (3) and IMPORTANCE_HIGH (4) give true.
        return notificationChannel.importance >= NotificationManager.IMPORTANCE_DEFAULT
    }

    /**
     * 判断是否支持震动（O以下或，channel为空的话返回true）
     */
    @JvmStatic
    fun getNotificationChannelVibrateEnabled(context: Context?, channelId: String): Boolean {
        val notificationChannel = getNotificationChannel(context, channelId)

        if (notificationChannel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true

        // Reflects the channel's own vibration setting, which the user may have changed after the
        // channel was created.
        return notificationChannel.shouldVibrate()
    }

    /**
     * 判断是否可绕过免打扰（O以下或，channel为空的话返回true）
     */
    @JvmStatic
    fun getNotificationChannelCanBypassDnd(context: Context?, channelId: String): Boolean {
        val notificationChannel = getNotificationChannel(context, channelId)

        if (notificationChannel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true

        return notificationChannel.canBypassDnd()
    }

    /**
     * 判断是否支持声音
     */
    @JvmStatic
    fun getNotificationVoiceEnable(context: Context?): Boolean {
        if (context == null) return true
        val notificationManager = NotificationManagerCompat.from(context)
        // This is the app-level importance from NotificationManagerCompat, not a channel's, and it
        // is logged before the decision.
        val importance: Int = notificationManager.importance
        ZanPushLogger.logI("notification importance: $importance")

        // Below N, -1000 returns true. On N and later, -1000 falls through to the threshold check,
        // is below IMPORTANCE_DEFAULT, and gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && importance == -1000) {
            // N以下拿不到该信息，默认视为开启
            return true
        } else if (importance >= NotificationManager.IMPORTANCE_DEFAULT) {
            return true
        }
        return false
    }

    /**
     * 跳转到渠道设置页
     */
    @JvmStatic
    fun jumpToChannelSettingPage(context: Context?, channelId: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            try {
                // Opens one channel's settings screen. Nothing happens below O or without a
                // context, and a null channelId is still passed as the extra.
                val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 跳转到设置页
     */
    @JvmStatic
    fun jumpToSettingPage(context: Context?) {
        if (context == null) return
        try {
            val intent = Intent()
            // Chooses the intent by version. O and later use the documented package extra,
            // Lollipop up to O uses the app_package and app_uid extras, and older versions fall
            // back to the app's details page.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action ="android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
                else -> {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", context.packageName, null)
                }
            }
            // NEW_TASK lets the screen start even when context is not an Activity, such as an
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 获取所有的 NotificationChannel
     */
    @JvmStatic
    fun getNotificationChannels(context: Context?): MutableList<NotificationChannel>? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Returns the channels this app created, and null below O or without a context.
            return mNotificationManager.notificationChannels
        }
        return null
    }

    fun logNotificationSetting(context: Context?) {
        ZanPushLogger.appendlog("NotificationEnable: ${isNotificationEnabled(context)}")
        ZanPushLogger.appendlog("getNotificationVoiceEnable: ${getNotificationVoiceEnable(context)}")

        // Channels are only logged on O and later. Below that the list is null, and only the two
        // app-level lines are written.
        getNotificationChannels(context)?.let {
            for (channel in it)  ZanPushLogger.appendlog("NotificationChannel: $channel\n")
        }
    }
}
