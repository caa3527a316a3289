/*
 * CachedDns reports at most one success and one failure through this per instance.
 */
package com.youzan.mobile

import java.net.InetAddress

interface IDnsAnalyse {
    fun success(successfulDns: List<InetAddress>, hostname: String)
    fun fail(cachedDns: List<InetAddress>, hostname: String)
}
