/*
 * Hooks the app into ZanPush once the user has allowed privacy. It registers a platform adapter
 * and a message processor whose callbacks all hop to the main thread. A click launches the app
 * with the payload as an intent extra. An arrival is forwarded to the plugin's event channel as
 * MessageArrives. A pass-through message is first shown as a local notification and then forwarded
 * the same way. onMessageTap sends a TapMessageEvent through the same channel.
 */
package com.midelio.i18n_push_plugin.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.midelio.i18n_push_plugin.I18nPushPlugin
import com.midelio.i18n_push_plugin.base.INPushPlatformAdapter
import com.youzan.mobile.push.BusinessMessageProcessor
import com.youzan.mobile.push.ZanPush

object INPushUtil {
    const val TAG = "PushUtil"

    fun init(context: Context) {
        // Until the stored privacy status equals 1, nothing is registered and no callbacks arrive.
        if (!INSpUtil.isPrivacyAllowed(context)) {
            Log.d(TAG, "zan push skip init case privacy not allowed.")
            return
        }

        Log.d(TAG, "PushUtil init.")

        // The cast throws if the application context is not an Application.
        val ctx = context.applicationContext as Application
        ZanPush.registerWithPlatformAdapter(ctx, INPushPlatformAdapter())
        ZanPush.registerMessageProcessor(object : BusinessMessageProcessor {
            override fun onNotificationMessageClicked(
                context: Context,
                messageData: String,
                passway: String
            ) {
                // Each callback posts its work to the main looper rather than running on the
                // caller's thread.
                runOnMainThread(Runnable {
                    INLogUtil.e("PushUtil: onNotificationMessageClicked: $messageData")
                    val ctx = context.applicationContext
                    val launchIntent = ctx.let { AppUtil.getLaunchIntent(it) } ?: return@Runnable
                    INLogUtil.e("PushUtil: ${launchIntent.component}")
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK. Assigning the flags replaces any flags the launch
                    // intent already had.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    launchIntent.putExtra("EXTRA_KEY_PUSH_CONTENT", messageData)
                    // The activity is started from the application context, which is why the flag
                    // above is set.
                    context.applicationContext.startActivity(launchIntent)
                })
            }

            override fun onNotificationMessageArrived(
                context: Context,
                messageData: String,
                passway: String
            ) {
                runOnMainThread(Runnable {
                    INLogUtil.d("PushUtil: onNotificationMessageArrived: $messageData")
                    // Failures from the event channel are logged and swallowed, so the callback
                    // never throws.
                    try {
                        I18nPushPlugin.eventChannel.sendResult(
                            "MessageArrives",
                            messageData
                        )
                    } catch (e: Exception) {
                        INLogUtil.e("PushUtil: onNotificationMessageArrived Exception: ${e.message}")
                        e.printStackTrace()
                    }
                })
            }

            override fun onReceivePassThroughMessage(
                context: Context,
                messageData: String,
                passway: String
            ) {
                runOnMainThread(Runnable {
                    INLogUtil.d("PushUtil: onReceivePassThroughMessage: $messageData")
                    try {
                        // If show throws, for example on unparsable JSON or an unset channel id,
                        // sendResult is skipped as well.
                        INNotificationUtil.show(context.applicationContext, messageData)
                        I18nPushPlugin.eventChannel.sendResult(
                            "MessageArrives",
                            messageData
                        )
                    } catch (e: Exception) {
                        INLogUtil.e("PushUtil: onReceivePassThroughMessage Exception: ${e.message}")
                        e.printStackTrace()
                    }
                })
            }
        })
    }

    fun runOnMainThread(runnable: Runnable) {
        // A new Handler is made per call. Posting is asynchronous, so the runnable runs later even
        // when the caller is already on the main thread.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    fun onMessageTap(messageData: String) {
        runOnMainThread(Runnable {
            try {
                // This reaches the event channel through the same main-thread hop and error
                // handling as the arrival callbacks.
                I18nPushPlugin.eventChannel.sendResult(
                    "TapMessageEvent",
                    messageData
                )
            } catch (e: Exception) {
                INLogUtil.e("PushUtil: onMessageTap Exception: ${e.message}")
                e.printStackTrace()
            }
        })
    }
}
