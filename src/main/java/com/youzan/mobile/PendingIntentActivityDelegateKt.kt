@file:JvmName("PendingIntentActivityDelegateKt")

package com.youzan.mobile

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * A tap goes through PendingIntentActivityDelegate first so the click can be recorded.
 */
fun Intent.toPushRecordedPendingIntent(context: Context, messageUid: String): PendingIntent {
    val delegateIntent = Intent(context, PendingIntentActivityDelegate::class.java)
    delegateIntent.putExtra("realIntent", this)
    delegateIntent.putExtra("messageUid", messageUid)
    // Request code 0 and one target class make every call share a PendingIntent.
    // FLAG_UPDATE_CURRENT makes the newest extras replace older ones, and FLAG_ONE_SHOT allows a
    // single send.
    return PendingIntent.getActivity(
            context,
            0,
            delegateIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    )
}
