// Stand-in for the Vivo push SDK's PushClient: turning push on generates a regId, keeps it in the app's
// preferences and broadcasts it to the app's OpenClientPushMessageReceiver; deliverClick() plays Vivo's
// server and broadcasts a notification click to that receiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushClient {
    static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.vivo.push.stub", Context.MODE_PRIVATE);
    }

    public void initialize() {
        initialized = true;
    }

    /** Throws when the app declares no receiver for the Vivo action. */
    public void checkManifest() {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("no receiver for " + ACTION + " in the manifest");
        }
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(102);
            return;
        }
        String regId = getRegId();
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("regId", regId).apply();
        }
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("regId", regId));
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().remove("regId").apply();
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString("regId", null);
    }

    /** Vivo push runs on Vivo devices only. */
    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Vivo's server side: broadcasts a click on a notification carrying these params to the app's receiver. */
    public void deliverClick(Map<String, String> params) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("clickParams", new HashMap<>(params)));
    }
}
