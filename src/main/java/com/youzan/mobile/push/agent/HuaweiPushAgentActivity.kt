/*
 * Runs when a Huawei notification is tapped. It passes the intent's non-empty "content" extra to
 * ZanPush's message processor delegate, tagged with the Huawei connection's passway, after first
 * handing this activity to the connection. It finishes itself on every path.
 */
package com.youzan.mobile.push.agent

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import com.youzan.mobile.push.ZanPush
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.connection.HuaweiPushConnection

@Keep
class HuaweiPushAgentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra("content")) {
            val content = intent.getStringExtra("content")
            Log.i(ZanPushLogger.TAG, "HuaweiPushAgentActivity content: $content")
            if (!TextUtils.isEmpty(content)) {
                val connection = HuaweiPushConnection
                connection.connectResolveActivity(this)
                val callback = ZanPush.messageProcessorDelegate
                // If no delegate is set, the click is dropped silently; content!! cannot throw
                // here because TextUtils.isEmpty already ruled out null.
                callback?.onNotificationMessageClicked(this, content!!, connection.passway)
            }
        } else {
            Log.i(ZanPushLogger.TAG, "HuaweiPushAgentActivity content empty")
        }
        finish()
    }
}
