/*
 * Creates the cache writer's threads, named "DnsCache-Thread" and set to minimum priority.
 */
package com.youzan.mobile

import java.util.concurrent.ThreadFactory

internal object DnsCacheThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        val thread = Thread(r)
        thread.name = "DnsCache-Thread"
        thread.priority = Thread.MIN_PRIORITY
        return thread
    }
}
