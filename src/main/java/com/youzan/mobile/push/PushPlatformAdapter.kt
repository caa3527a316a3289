/*
 * A push platform implements this to choose a first and a backup PushConnection, give
 * per-connection timeouts in seconds and a retry interval, and supply the foreground notification
 * settings.
 */
package com.youzan.mobile.push

import android.content.Context
import com.youzan.mobile.push.connection.PushConnection

interface PushPlatformAdapter {
    fun firstConnection(context : Context) : PushConnection
    /**
     * The backup choice receives the first connection, so an implementation can pick a different
     * one.
     */
    fun backupConnection(context:Context,firstConnection: PushConnection) : PushConnection

    fun firstConnectionTimeoutSeconds(context: Context,connection : PushConnection) : Long
    fun backupConnectionTimeoutSeconds(context: Context,connection : PushConnection) : Long
    fun initByNotificationWay(context: Context,connection : PushConnection) : Boolean
    fun retryInterval(context: Context): Long

    fun notificationConfiguration(context: Context): ZanPushForegroundConfiguration
}
