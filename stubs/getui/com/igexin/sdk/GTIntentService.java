// Stand-in for the Getui SDK's GTIntentService: turns the intents PushManager sends into the callbacks the
// app's subclass implements.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public abstract class GTIntentService extends Service {
    static final String EXTRA_TYPE = "com.igexin.sdk.type";
    static final String EXTRA_DATA = "com.igexin.sdk.data";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    /**
     * This stub never calls onReceiveCommandResult; Getui calls it with the results of commands
     * such as setting tags or binding an alias.
     */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
        String data = type == null ? null : intent.getStringExtra(EXTRA_DATA);
        if ("clientid".equals(type)) {
            onReceiveServicePid(this, android.os.Process.myPid());
            onReceiveOnlineState(this, true);
            onReceiveClientId(this, data);
        } else if ("payload".equals(type) && data != null) {
            onReceiveMessageData(this, new GTTransmitMessage(data.getBytes(StandardCharsets.UTF_8)));
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(this, new GTNotificationMessage(data));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(this, new GTNotificationMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
