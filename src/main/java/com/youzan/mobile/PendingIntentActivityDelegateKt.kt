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
    // The request code comes from the message uid, so each message gets its own PendingIntent.
    // FLAG_UPDATE_CURRENT makes the newest extras replace older ones, and FLAG_ONE_SHOT allows a
    // single send.
    return PendingIntent.getActivity(
            context,
            messageUid.hashCode(),
            delegateIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    )
}
