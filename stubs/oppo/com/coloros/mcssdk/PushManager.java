// Stand-in for the OPPO push SDK's PushManager: register generates a registration id and answers through the
// callback; deliverClick() plays OPPO's server and opens the activity a notification click names, with the
// message content as extra "content".
package com.coloros.mcssdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerID;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** OPPO push runs on OPPO-family devices only. */
    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker) || "oneplus".equalsIgnoreCase(maker);
    }

    public void register(Context context, String appKey, String appSecret, PushCallback pushCallback) {
        callback = pushCallback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            pushCallback.onRegister(-2, "app key or secret missing");
            return;
        }
        registerID = UUID.randomUUID().toString().replace("-", "");
        pushCallback.onRegister(0, registerID);
        pushCallback.onGetPushStatus(0, 0);
    }

    public String getRegisterID() {
        return registerID;
    }

    public void unRegister() {
        registerID = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    /** OPPO's server side: a click on a notification opens the named activity of the app. */
    public void deliverClick(Context context, String activityClassName, String content) {
        context.startActivity(new Intent().setClassName(context, activityClassName)
                .putExtra("content", content).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
