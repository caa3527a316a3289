/*
 * Trampoline activity opened by PendingIntents from toPushRecordedPendingIntent. It marks the push
 * message as clicked, then starts the wrapped intent.
 */
package com.youzan.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.youzan.mobile.push.remote.MessageStatus
import com.youzan.mobile.push.remote.PushRemoteService

class PendingIntentActivityDelegate : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes on every path, so no empty activity stays on the back stack.
        finish()
        // A missing intent or realIntent ends here without recording the click.
        val delegate = intent?: return
        val realIntent = delegate.getParcelableExtra<Intent>("realIntent")
        realIntent ?: return
        val messageUid = delegate.getStringExtra("messageUid")
        // Without a uid, the target still opens but no status is recorded.
        if(!TextUtils.isEmpty(messageUid)) {
            PushRemoteService.updateStatus(this, messageUid!!, MessageStatus.CLICKED)
        }
        startActivity(realIntent)
    }
}
