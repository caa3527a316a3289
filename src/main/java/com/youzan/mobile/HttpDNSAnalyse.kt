/*
 * Callbacks CachedDns fires while falling back; httpDNSFrom receives 0 for an empty cache and 1
 * for an expired one.
 */
package com.youzan.mobile

import java.net.InetAddress

interface HttpDNSAnalyse {
    fun httpDnsFail(hostname: String)
    fun httpDnsSuccess(successfulDns: List<InetAddress>, hostname: String)
    fun isCacheAvaliable(isAvaliable: Boolean, hostname: String)
    fun txHttpDNSIpFail()
    fun httpDNSFrom(type: Int)
}
