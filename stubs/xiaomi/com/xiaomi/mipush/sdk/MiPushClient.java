// Stand-in for the Xiaomi push SDK's MiPushClient: registration generates a regId, keeps it in the app's
// preferences and broadcasts the register result to the app's PushMessageReceiver; deliver() plays Xiaomi's
// server and broadcasts a message to that receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class MiPushClient {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.xiaomi.mipush.sdk.stub", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            deliver(context, "register", null, 70000002L, "app id or key missing");
            return;
        }
        String regId = UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString("regId", regId).apply();
        Logger.log("registered app " + appId);
        deliver(context, "register", regId, 0L, null);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("regId").apply();
        Logger.log("unregistered");
    }

    /** The regId of the last registration, or null when unregistered. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    /**
     * Xiaomi's server side: broadcasts one event ("register", "arrived", "clicked" or "passthrough") with its
     * content to the app's receiver (resultCode and reason only for "register").
     */
    public static void deliver(Context context, String type, String content, long resultCode, String reason) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("content", content)
                .putExtra("resultCode", resultCode).putExtra("reason", reason));
    }
}
