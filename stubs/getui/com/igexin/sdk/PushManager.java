// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): only the members this project calls, plus
// deliver(), which plays Getui's server. Registration generates a client id, keeps it in the app's
// preferences and hands it to the registered GTIntentService; messages fed to deliver() reach that service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;
    private boolean privacyAccepted = true;
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.igexin.sdk.stub", Context.MODE_PRIVATE);
    }

    /** Starts the app's push service (with the action Getui uses) and registers this device. */
    public void initialize(Context context, Class<?> serviceClass) {
        initialized = true;
        if (prefs(context).getString("clientid", null) == null) {
            prefs(context).edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        context.startService(new Intent(context, serviceClass).putExtra("action", "com.igexin.action.initialize"));
        if (intentService != null) {
            deliver(context, "clientid", getClientid(context));
        }
    }

    /** Events go to this service; a client id already generated is handed to it at once. */
    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentService = serviceClass;
        String clientId = getClientid(context);
        if (clientId != null) {
            deliver(context, "clientid", clientId);
        }
    }

    public void setPrivacyPolicyStrategy(Context context, boolean accepted) {
        privacyAccepted = accepted;
    }

    /** The client id once initialize has run and the privacy policy is accepted, else null. */
    public String getClientid(Context context) {
        return initialized && privacyAccepted ? prefs(context).getString("clientid", null) : null;
    }

    /**
     * Getui's server side: sends one event ("clientid", "payload", "arrived" or "clicked") to the registered
     * GTIntentService. Returns false when no service is registered.
     */
    public boolean deliver(Context context, String type, String data) {
        if (intentService == null) {
            return false;
        }
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_TYPE, type)
                .putExtra(GTIntentService.EXTRA_DATA, data));
        return true;
    }
}
