// Stand-in for the Vivo push SDK's receiver base: turns the SDK's broadcasts into the callbacks the app's
// subclass overrides.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if (intent.hasExtra("clickParams")) {
            onNotificationMessageClicked(context,
                    new UPSNotificationMessage((Map<String, String>) intent.getSerializableExtra("clickParams")));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
