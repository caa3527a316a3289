/*
 * Handles a tapped Oppo notification by forwarding the intent's non-empty "content" extra to
 * ZanPush's message processor delegate, with the Oppo connection's passway, then finishes at once.
 */
package com.youzan.mobile.push.agent

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import com.youzan.mobile.push.ZanPush
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.connection.OppoPushConnection

@Keep
class OppoPushAgentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra("content")) {
            val content = intent.getStringExtra("content");
            Log.i(ZanPushLogger.TAG, "OppoPushAgentActivity content: $content");
            // TextUtils.isEmpty is also true for null, so content!! below cannot throw.
            if (!TextUtils.isEmpty(content)) {
                ZanPush.messageProcessorDelegate?.onNotificationMessageClicked(this, content!!, OppoPushConnection.passway);
            }
        } else {
            Log.i(ZanPushLogger.TAG, "OppoPushAgentActivity content empty");
        }
        finish();
    }
}
