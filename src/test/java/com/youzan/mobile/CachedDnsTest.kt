/*
 * Checks how CachedDns falls back to HTTP DNS for names the system resolver returns nothing for,
 * with a local MockWebServer as the HTTP DNS endpoint. The two analysis callbacks append to
 * events, so each test can assert the exact sequence of reports CachedDns makes.
 */
package com.youzan.mobile

import com.youzan.mobile.remote.RxThreadManager
import com.youzan.mobile.remote.ZanRemote
import com.youzan.mobile.remote.httpdns.HttpDnsUtils
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class CachedDnsTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val events = mutableListOf<String>()

    private val dns = CachedDns(RuntimeEnvironment.getApplication(), object : IDnsAnalyse {
        override fun success(successfulDns: List<InetAddress>, hostname: String) {}
        override fun fail(cachedDns: List<InetAddress>, hostname: String) {
            events.add("fail $hostname")
        }
    }, object : HttpDNSAnalyse {
        override fun httpDnsFail(hostname: String) {
            events.add("httpDnsFail")
        }
        override fun httpDnsSuccess(successfulDns: List<InetAddress>, hostname: String) {
            events.add("httpDnsSuccess")
        }
        override fun isCacheAvaliable(isAvaliable: Boolean, hostname: String) {}
        override fun txHttpDNSIpFail() {
            events.add("txHttpDNSIpFail")
        }
        override fun httpDNSFrom(type: Int) {
            events.add("from $type")
        }
    })

    init {
        // Other tests leave URL-rewriting interceptors on the shared client.
        ZanRemote.setHttpClientBuilder(OkHttpClient.Builder())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun unresolvableHostFallsBackToHttpDnsWhenSwitchedOn() {
        val app = RuntimeEnvironment.getApplication()
        RxThreadManager.setHttpDNSSwitch(false, app)
        // With the switch off the lookup gives an empty list and sends nothing, so any later
        // request comes from switching it on.
        assertEquals(emptyList<InetAddress>(), dns.lookup("shop.invalid"))
        assertEquals(0, server.requestCount)

        RxThreadManager.setHttpDNSSwitch(true, app)
        RxThreadManager.setHttpDNSIP(server.url("/").toString().trimEnd('/'))
        // The body is encrypted with the same HttpDnsUtils helper, and the lookup is expected to
        // return only the two addresses from it, in that order.
        server.enqueue(MockResponse().setBody(HttpDnsUtils.encryptUseDES("1.2.3.4;0;5.6.7.8")!!))
        assertEquals(listOf("1.2.3.4", "5.6.7.8"), dns.lookup("shop.invalid").map { it.hostAddress })
        val query = server.takeRequest().requestUrl
        // The queried name travels encrypted in the dn parameter; decrypting it must give back the
        // looked-up host.
        assertEquals("shop.invalid", HttpDnsUtils.decryptUseDES(query.queryParameter("dn")!!))
        // Order matters: the failed system lookup is reported first, then the source type, then
        // the HTTP DNS success.
        assertEquals(listOf("fail shop.invalid", "from 0", "httpDnsSuccess"), events)
    }

    @Test
    fun failingHttpDnsHostIsNotResolvedThroughItself() {
        RxThreadManager.setHttpDNSSwitch(true, RuntimeEnvironment.getApplication())
        RxThreadManager.setHttpDNSIP("http://httpdns.invalid")
        // A lookup of the HTTP DNS host itself must not go through HTTP DNS: the result is empty,
        // only txHttpDNSIpFail is reported and the mock server sees no request.
        assertTrue(dns.lookup("httpdns.invalid").isEmpty())
        assertEquals(listOf("txHttpDNSIpFail"), events)
        assertEquals(0, server.requestCount)
    }
}
