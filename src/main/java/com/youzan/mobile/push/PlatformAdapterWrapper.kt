/*
 * Wraps another PushPlatformAdapter and fixes the connection choice while passing every other
 * setting through. Both firstConnection and backupConnection return GetuiPushConnection whatever
 * the context. Timeouts, notification-way init, the retry interval and the foreground
 * configuration come unchanged from the wrapped delegate.
 */
package com.youzan.mobile.push

import android.content.Context
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.PushConnection

class PlatformAdapterWrapper(private val delegate : PushPlatformAdapter) : PushPlatformAdapter {
    override fun backupConnection(context: Context, firstConnection: PushConnection): PushConnection {
        // firstConnection is ignored, so the backup is always the same connection that
        // firstConnection returns.
        return GetuiPushConnection
    }

    override fun firstConnection(context: Context): PushConnection {
        return GetuiPushConnection
    }

    override fun backupConnectionTimeoutSeconds(context: Context, connection: PushConnection): Long {
        return delegate.backupConnectionTimeoutSeconds(context, connection)
    }

    override fun firstConnectionTimeoutSeconds(context: Context, connection: PushConnection): Long {
        return delegate.firstConnectionTimeoutSeconds(context, connection)
    }

    override fun initByNotificationWay(context: Context, connection: PushConnection): Boolean {
        return delegate.initByNotificationWay(context, connection)
    }

    override fun notificationConfiguration(context: Context): ZanPushForegroundConfiguration {
        return delegate.notificationConfiguration(context)
    }

    override fun retryInterval(context: Context): Long {
        return delegate.retryInterval(context)
    }

}
