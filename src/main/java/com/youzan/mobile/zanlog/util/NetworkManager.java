/*
 * One process-wide instance reports the current network as "none", "wifi" or "mobile". Once
 * registered, it rewrites the common log info through CommonInfoWriter on every connectivity
 * broadcast.
 */
package com.youzan.mobile.zanlog.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youzan.mobile.zanlog.CommonInfoWriter;

/**
 * Network type for the log header; a change of network writes the header again.
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();
    private boolean registered;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void registerNetworChangeListener(Context context) {
        // The flag is checked and set under the instance lock, so registration happens once per
        // process and later calls return at once.
        if (registered) {
            return;
        }
        registered = true;
        // Registered on the application context, so the receiver is not tied to the lifetime of
        // the caller's activity.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CommonInfoWriter.getInstance().writeCommonInfo();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network, or a network not yet connected all count as
        // "none". Any connected type other than Wi-Fi, Ethernet for example, is reported as
        // "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
