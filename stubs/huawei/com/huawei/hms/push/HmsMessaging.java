// Stand-in for the Huawei HMS HmsMessaging: keeps whether push is on; deliverClick() plays Huawei's server
// and opens the activity a notification click names, with the message content as extra "content".
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    private Task<Void> setPushOn(boolean on) {
        context.getSharedPreferences("com.huawei.hms.stub", Context.MODE_PRIVATE).edit().putBoolean("pushOn", on).apply();
        return new Task<>(null);
    }

    public Task<Void> turnOnPush() {
        return setPushOn(true);
    }

    public Task<Void> turnOffPush() {
        return setPushOn(false);
    }

    /** Huawei's server side: a click on a notification opens the named activity of the app, if push is on. */
    public boolean deliverClick(String activityClassName, String content) {
        if (!context.getSharedPreferences("com.huawei.hms.stub", Context.MODE_PRIVATE).getBoolean("pushOn", true)) {
            return false;
        }
        context.startActivity(new Intent().setClassName(context, activityClassName)
                .putExtra("content", content).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
