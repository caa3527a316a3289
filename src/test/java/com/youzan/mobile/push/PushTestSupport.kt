package com.youzan.mobile.push

import android.content.Context
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.ext.initialMap

/** What the business side was handed, as "kind passway message". */
class RecordingProcessor : BusinessMessageProcessor {
    val received = mutableListOf<String>()

    override fun onNotificationMessageClicked(context: Context, messageData: String, passway: String) {
        received.add("clicked $passway $messageData")
    }

    override fun onNotificationMessageArrived(context: Context, messageData: String, passway: String) {
        received.add("arrived $passway $messageData")
    }

    override fun onReceivePassThroughMessage(context: Context, messageData: String, passway: String) {
        received.add("passthrough $passway $messageData")
    }
}

/**
 * Clears ZanPush's process-wide state (Robolectric makes a new Application per test, so the
 * once-per-process setup runs again) and signs the account out.
 */
fun resetPush(context: Context) {
    for ((name, value) in listOf("initing" to false, "initedToken" to null, "connection" to null, "retryTimes" to 0)) {
        ZanPush::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
    PushApplifecycle::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }.set(null, 0)
    GetuiPushConnection.close(context)
    initialMap.clear()
    ZanPush.pendingActions.clear()
    ZanAccount.setSingletonInstance(ZanAccount.Builder(context, null).build())
    ZanAccount.services().accountStore().clearAll()
}
