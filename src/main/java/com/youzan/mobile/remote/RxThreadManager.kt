/*
 * Holds process-wide mutable settings for the remote layer: an optional fixed thread pool and the
 * HTTP DNS options. Every setter ignores null, so optional config can be passed through unchanged.
 * Getters return the in-memory value, and only the HTTP DNS switch is also persisted in shared
 * preferences.
 */
package com.youzan.mobile.remote

import android.content.Context
import android.util.Log

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object RxThreadManager {

    private var fixedThreadPool: ExecutorService? = null

    @JvmStatic
    fun setFixedThreadPool(threadNum: Int?) {
        // Null or non-positive sizes are ignored. A valid size first shuts down the old pool,
        // which refuses new tasks but lets queued ones finish, and then replaces it.
        threadNum?.takeIf { it > 0 }?.let {
            fixedThreadPool?.shutdown()
            fixedThreadPool = Executors.newFixedThreadPool(it)
        }
    }

    @JvmStatic
    fun getExecutorService(): ExecutorService? {
        // Stays null until setFixedThreadPool receives a positive size.
        return fixedThreadPool
    }


    /***************************************** HTTPDNS START *****************************************/

    private var httpDNSSwitch: Boolean? = null
    private var httpDNSIP = "http://119.29.29.29"
    private var localDNSTimeoutLimit = 200
    /**
     * 1000 * 60 * 60 equals 3,600,000, and this stays the default until setCachedAddressTTL
     * replaces it.
     */
    private var cachedAddressTTL = 1000 * 60 * 60

    @JvmStatic
    fun getHttpDNSSwitch(context: Context): Boolean {
        // The first call reads the persisted value, defaulting to false, and caches it. Later
        // calls return the cache and ignore context.
        return httpDNSSwitch ?:
        context.getSharedPreferences("com.qima.kdt.httpdns.config", Context.MODE_PRIVATE)
                .getBoolean("httpDNSSwitch", false).let {
                    httpDNSSwitch = it
                    it
                }
    }

    @JvmStatic
    fun setHttpDNSSwitch(isTurnOn: Boolean?, context: Context) {
        isTurnOn?.run {
            Log.i("ZanRemote", "setHttpDNSSwitch" + isTurnOn)
            // The in-memory value is set first, so getHttpDNSSwitch sees it at once while apply
            // writes preferences in the background.
            httpDNSSwitch = this
            context.getSharedPreferences("com.qima.kdt.httpdns.config", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("httpDNSSwitch", this)
                    .apply()
        }
    }

    @JvmStatic
    fun getHttpDNSIP(): String = httpDNSIP

    @JvmStatic
    fun setHttpDNSIP(ip: String?) {
        ip?.let { httpDNSIP = it }
    }

    @JvmStatic
    fun getLocalDNSTimeoutLimit(): Int = localDNSTimeoutLimit

    @JvmStatic
    fun setLocalDNSTimeoutLimit(limit: Int?) {
        limit?.let { localDNSTimeoutLimit = it }
    }

    @JvmStatic
    fun getCachedAddressTTL(): Int = cachedAddressTTL

    @JvmStatic
    fun setCachedAddressTTL(ttl: Int?) {
        ttl?.let { cachedAddressTTL = it }
    }

    /***************************************** HTTPDNS END *****************************************/

}
