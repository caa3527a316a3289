/*
 * Extends the Getui PushService so that, when the SDK starts it for initialization, it can run in
 * the foreground with a notification whose title, content and on/off switch are read from the
 * default MMKV store. Start intents whose "action" extra is the SDK's initialize action take that
 * path. Any other start intent is checked for a bundle whose "action" is "stopService", which
 * leaves the foreground state. Every start intent is finally handed to the superclass.
 */
package com.youzan.mobile.push.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.igexin.sdk.PushService
import com.tencent.mmkv.MMKV
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.ext.runOnlyOnce
import com.youzan.mobile.pushlib.R

@Keep
class GetuiPushService : PushService() {
    companion object {
        const val FOREGROUND_CHANNEL = "示例前台服务"
        const val KEY_TITLE = "com.youzan.mobile.push.receiver.GetuiPushService.title"
        const val KEY_CONTENT = "com.youzan.mobile.push.receiver.GetuiPushService.content"
        const val KEY_ENABLE_NOTIFICATION =
            "com.youzan.mobile.push.receiver.GetuiPushService.enable_notification"
        const val KEY_ICON = "com.youzan.mobile.push.receiver.GetuiPushService.icon"
        /**
         * Id of the foreground notification passed to startForeground.
         */
        const val FOREGROUND_CHANNEL_ID = 12330
    }

    /**
     * On API 26 and above, the notification built with FOREGROUND_CHANNEL needs this channel to
     * exist before startForeground; below that level the method does nothing.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(FOREGROUND_CHANNEL,
                    FOREGROUND_CHANNEL, NotificationManager.IMPORTANCE_LOW).apply {
                // Configure the notification channel.
                enableLights(false)
                enableVibration(false)

            }
            // Register the channel with the system
            val notificationManager =
                    getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        ZanPushLogger.appendlog("Getui oncreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.getStringExtra("action")
            //由个推sdk拉起的服务
            if (!TextUtils.isEmpty(action) && action == "com.igexin.action.initialize") {
                // MMKV must be initialized before defaultMMKV() is read; the shared "mmkv" key
                // makes this run once per process, even when other code uses the same key.
                runOnlyOnce("mmkv") {
                    MMKV.initialize(this)
                }
                val title = MMKV.defaultMMKV().decodeString(KEY_TITLE)
                val content = MMKV.defaultMMKV().decodeString(KEY_CONTENT)
                val enableNotification =
                        MMKV.defaultMMKV().decodeBool(KEY_ENABLE_NOTIFICATION, false)
                // All three conditions must hold: the flag defaults to false when unset, and a
                // missing or empty title or content skips the foreground path.
                if (enableNotification && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    createNotificationChannel()
                    // Tapping the notification opens the app's launch activity through an
                    // immutable PendingIntent.
                    val intentActivity = packageManager.getLaunchIntentForPackage(packageName)
                    try {
                        startForeground(FOREGROUND_CHANNEL_ID,
                                NotificationCompat.Builder(this, FOREGROUND_CHANNEL)
                                        .setContentIntent(PendingIntent.getActivity(this, 0, intentActivity, PendingIntent.FLAG_IMMUTABLE))
                                        .setTicker(title)
                                        .setContentTitle(title)
                                        .setContentText(content)
                                        .setSmallIcon(R.drawable.ic_push_youzan_logo)
                                        .setColor(ContextCompat.getColor(this, R.color.zanpush_youzan_color))
                                        .build()
                        )
                    } catch (e: Exception) {
                        // Any exception from startForeground is printed and swallowed, so the
                        // service keeps running without foreground state.
                        e.printStackTrace()
                    }

                    Log.i("ZanPush", "start foreground")
                }
            } else {
                //接收的是stopService命令
                val bundle = intent.getBundleExtra("bundle")
                if (bundle != null && !TextUtils.isEmpty(bundle.getString("action")) && bundle.getString("action") == "stopService") {
                    // Passing true also removes the foreground notification.
                    stopForeground(true)
                    Log.i("ZanPush", "stop foreground")
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
