/*
 * Answers connectivity questions by reading the active network from ConnectivityManager. Each
 * check starts at false and turns true only when both the service and an active network exist.
 */
package com.youzan.mobile.zanim.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /**
     * 判断网络是否可用
     *
     * @param context Context对象
     */
    fun isNetWorkAvailable(context: Context): Boolean {
        // The nullable cast means a missing service leaves the result false instead of throwing.
        val manager = context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var netCheckState = false
        if (manager != null) {
            val info = manager.activeNetworkInfo
            if (info != null && info.isConnected) {
                netCheckState = true
            }
        }
        return netCheckState
    }

    fun isWifiConnected(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var netCheckState = false
        if (manager != null) {
            val info = manager.activeNetworkInfo
            // Only the transport type is checked, not isConnected, so an active Wi-Fi network that
            // is still connecting also returns true.
            if (info != null && ConnectivityManager.TYPE_WIFI == info.type) {
                netCheckState = true
            }
        }
        return netCheckState
    }
}
