/*
 * Resolves host names for OkHttp through the system resolver first and stores each changed result
 * with a timestamp in SharedPreferences, written on one background thread. When the system lookup
 * fails, it answers from that cache. If the switch allows, it instead asks an HTTP DNS service
 * when the cache is empty or older than the TTL, blocking the caller. IDnsAnalyse hears of the
 * first failure and first save; HttpDNSAnalyse hears of fallback details.
 */
package com.youzan.mobile

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.youzan.mobile.remote.RxThreadManager
import com.youzan.mobile.remote.httpdns.HttpDnsUtils

import java.net.InetAddress
import java.util.concurrent.Executors

import okhttp3.Dns
import okhttp3.HttpUrl

class CachedDns(val context: Context, val dnsAnalyse: IDnsAnalyse, val httpDnsAnalyse: HttpDNSAnalyse?) : Dns {

    private val dnsCache: DnsCache = DnsCacheImpl()
    /**
     * Set after the first failure, so IDnsAnalyse.fail is reported once per CachedDns instance.
     */
    private var failReported = false

    override fun lookup(hostname: String?): List<InetAddress> {

        if (hostname == null) {
            throw RuntimeException("hostname == null")
        }

        try {
            val addresses = Dns.SYSTEM.lookup(hostname)
            // Saves only when the list differs, so the stored timestamp marks when the result last
            // changed, not the latest successful lookup.
            if (dnsCache.getAddress(hostname).addresses != addresses) {
                dnsCache.saveAddress(hostname, addresses)
            }
            return addresses
        } catch (exception: Exception) {

            // 访问 HttpDNS 服务本身的 IP 失败时立即返回,不再进行 httpdns 查询
            if (hostname == HttpUrl.parse(RxThreadManager.getHttpDNSIP())?.host()) {
                httpDnsAnalyse?.txHttpDNSIpFail()
                return emptyList()
            }

            Log.i("ZanRemote", "Dns query got exception: ${exception.message}, use cached result instead: ${dnsCache.getAddress(hostname)}")
            val cachedDns = dnsCache.getAddress(hostname)

            if (!failReported) {
                dnsAnalyse.fail(cachedDns.addresses, hostname)
                failReported = true
            }

            // With the HTTP DNS switch off, the cached list is returned even when empty, so the
            // lookup then yields no addresses.
            if (!RxThreadManager.getHttpDNSSwitch(context)) {
                return cachedDns.addresses
            }

            // An empty cache means nothing was stored or it could not be read; the 0 passed on
            // tells HttpDNSAnalyse the request came from a cache miss.
            if (cachedDns.addresses.isEmpty()) {
                return resolveViaHttpDns(hostname, 0)
            }

            // Example: with a TTL of 600000 ms and an entry saved 700000 ms ago, 700000 > 600000,
            // so the entry counts as stale and HTTP DNS is asked with type 1.
            if (System.currentTimeMillis() - cachedDns.timeStamp <= RxThreadManager.getCachedAddressTTL()) {
                httpDnsAnalyse?.isCacheAvaliable(true, hostname)
                return cachedDns.addresses
            } else {
                httpDnsAnalyse?.isCacheAvaliable(false, hostname)
                return resolveViaHttpDns(hostname, 1)
            }

        }
    }

    /**
     * Blocks on the first value from HttpDnsUtils.getNetStrByHttpDnsAPI, a ";"-separated address
     * string. Entries equal to "0" are dropped and the rest go through InetAddress.getByName. A
     * non-empty result is cached and returned. Any exception, such as an unresolvable entry or no
     * emitted value, gives an empty list.
     */
    private fun resolveViaHttpDns(hostname: String, type: Int): List<InetAddress> {

        httpDnsAnalyse?.httpDNSFrom(type)

        return try {
            HttpDnsUtils.getNetStrByHttpDnsAPI(hostname)
                    .map {
                        // The return@map inside the also block ends the outer map lambda, so each
                        // emission becomes the filtered addresses or an empty list.
                        it.split(";")
                                .map { item ->
                                    if (item == "0") null
                                    else InetAddress.getByName(item)
                                }
                                .filterNotNull()
                                .also { addresses ->
                                    return@map if (addresses.isNotEmpty()) {
                                        Log.i("ZanRemote", "httpDNS success, dns: $addresses")
                                        httpDnsAnalyse?.httpDnsSuccess(addresses, hostname)
                                        dnsCache.saveAddress(hostname, addresses)
                                        addresses
                                    } else {
                                        Log.i("ZanRemote", "httpDNS fail")
                                        httpDnsAnalyse?.httpDnsFail(hostname)
                                        listOf()
                                    }
                                }
                    }.blockingFirst()
        } catch (exception: Exception) {
            exception.printStackTrace()
            emptyList()
        }
    }

    interface DnsCache {
        fun saveAddress(hostname: String, addresses: List<InetAddress>)
        fun getAddress(hostname: String): InetTimeAddress
    }

    @Keep
    data class InetTimeAddress(val timeStamp: Long, val addresses: List<InetAddress>)

    /**
     * Inner class so it can use the outer context and dnsAnalyse. It keeps one entry per host name
     * in a private preferences file, stored as InetTimeAddress JSON.
     */
    inner class DnsCacheImpl : DnsCache {

        private val prefsName = "com.youzan.mobile.CachedTimeDns"

        private val gson = Gson()
        private val executor = Executors.newSingleThreadExecutor(DnsCacheThreadFactory)
        private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        private var successReported = false

        inline fun <reified T> Gson.fromJsonKT(json: String): T {
            return fromJson(json, object : TypeToken<T>() {}.type)
        }

        override fun getAddress(hostname: String): InetTimeAddress {
            val json = prefs.getString(hostname, null)
            // Missing entries, and unparseable ones below, both come back as timestamp 0 with no
            // addresses, which lookup treats as a cache miss.
            if (TextUtils.isEmpty(json)) {
                return InetTimeAddress(0,
                        emptyList())
            }
            return try {
                Log.d("ZanRemote", "host:${hostname} json:${json}")
                gson.fromJsonKT<InetTimeAddress>(json!!)
            } catch (e: Exception) {
                Log.e("ZanRemote", "cachedDNS get address error ${e.message}")
                InetTimeAddress(0,
                        emptyList())
            }
        }

        override fun saveAddress(hostname: String, addresses: List<InetAddress>) {
            executor.submit(Runnable {
                Log.i("ZanRemote", "cache \"$hostname\", dns: $addresses")
                if (!successReported) {
                    dnsAnalyse.success(addresses, hostname)
                    successReported = true
                }
                val address = InetTimeAddress(System.currentTimeMillis(), addresses)
                prefs.edit().putString(hostname, gson.toJson(address)).apply()
            })
        }
    }
}
