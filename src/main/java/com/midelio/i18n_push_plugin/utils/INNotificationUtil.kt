/*
 * Creates the notification channel and posts notifications for push payloads. initChannel stores
 * the channel id in shared state, and on Android O and later show relies on it, so initChannel
 * must run first. The string overload parses the payload into INPushData, picks an id and fallback
 * texts, and delegates to the full overload. The full overload builds a launch PendingIntent
 * carrying the raw payload and posts through NotificationManagerCompat.
 */
package com.midelio.i18n_push_plugin.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.midelio.i18n_push_plugin.protocol.INPushData
import java.util.Calendar

object INNotificationUtil {

    /**
     * This field is set only on API 26 and above, and show reads it only there.
     */
    private var channelId: String? = null
    fun initChannel(
        context: Context,
        channelId: String,
        channelName: String,
        channelDesc: String
    ) {
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.channelId = channelId
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = channelDesc
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
                createNotificationChannel(channel)
            }
        }
    }

    fun show(context: Context, messageData: String) {
        val message = GsonUtil.fromJson(messageData, INPushData::class.java)
        // Converting milliseconds to Int keeps only the low 32 bits, so ids can be negative. Two
        // messages in the same millisecond share an id, and the second replaces the first.
        val notificationId = Calendar.getInstance().getTimeInMillis().toInt()

        // A missing title falls back to the app's label, and missing content falls back to an
        // empty string.
        show(
            context.applicationContext,
            notificationId,
            message.title ?: context.applicationInfo.loadLabel(context.packageManager).toString(),
            null,
            message.content ?: "",
            message.uniqueId,
            sourceContent = messageData)
    }

    fun show(
        context: Context,
        notificationId: Int,
        title: String,
        subTitle: String?,
        content: String,
        msgId: String? = null,
        sourceContent: String? = null
    ) {
        // Without a launch intent nothing is shown, and the method returns silently.
        val intent = AppUtil.getLaunchIntent(context) ?: return
        // The raw payload travels under the same extra key that INPushUtil sets on notification
        // clicks.
        intent.putExtra("EXTRA_KEY_PUSH_CONTENT", sourceContent)
        // Using notificationId as the request code keeps a separate PendingIntent per
        // notification. FLAG_UPDATE_CURRENT refreshes its extras when an id repeats.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This throws if initChannel was never called on this API level.
            NotificationCompat.Builder(context, channelId!!)
        } else {
            NotificationCompat.Builder(context)
        }.apply {
            setSmallIcon(context.applicationInfo.icon)
            setContentTitle(title)
            setSubText(subTitle)
            setContentText(content)
            // Big-text style lets long content expand beyond one line.
            setStyle(NotificationCompat.BigTextStyle().bigText(content))
            priority = NotificationCompat.PRIORITY_HIGH
            // The notification is removed when tapped.
            setAutoCancel(true)
            // This enables the default sound, vibration and lights.
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setContentIntent(pendingIntent)
        }
        NotificationManagerCompat.from(context).notify(
            notificationId,
            notificationBuilder.build()
        )
    }
}
