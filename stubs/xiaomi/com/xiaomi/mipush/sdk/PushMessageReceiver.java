// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns the SDK's broadcasts into the callbacks the
// app's subclass overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Dispatches each broadcast by its "type" extra to one callback, but a "register" event to both
 * onCommandResult and onReceiveRegisterResult, whose argument list holds the content or is empty
 * when content is null.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        if ("register".equals(type)) {
            MiPushCommandMessage message = new MiPushCommandMessage("register",
                    content == null ? Collections.<String>emptyList() : Collections.singletonList(content),
                    intent.getLongExtra("resultCode", 0L), intent.getStringExtra("reason"));
            onCommandResult(context, message);
            onReceiveRegisterResult(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, new MiPushMessage(content));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, new MiPushMessage(content));
        } else if ("passthrough".equals(type)) {
            onReceivePassThroughMessage(context, new MiPushMessage(content));
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
