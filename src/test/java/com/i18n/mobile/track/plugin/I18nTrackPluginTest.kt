/*
 * Drives the tracking plugin's method channel through a FlutterHost under Robolectric and checks
 * two results: the analytics batch it uploads and the text replies the host records. The analytics
 * uploader is pointed at a local MockWebServer. Channel calls queue events, and a manual flush
 * sends them as one JSON body whose fields are then read back.
 */
package com.i18n.mobile.track.plugin

import com.youzan.i18n.shop.AllValueApplication
import com.youzan.i18n.shop.FlutterHost
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = AllValueApplication::class)
class I18nTrackPluginTest {
    private val server = MockWebServer()
    private lateinit var host: FlutterHost

    @Before
    fun setUp() {
        // AnalyticsAPI is a process-wide singleton: each test gets one bound to its own application.
        AnalyticsAPI::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system pick a free port; server.url later builds addresses from whatever
        // port was chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        host = FlutterHost.launch(null)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Every call goes to the plugin's channel name, and each reply is recorded in host.received as
     * "<channel> <method> -> <reply>".
     */
    private fun call(method: String, arguments: Any?) = host.invoke(I18nTrackPlugin.METHOD_CHANNEL_NAME, method, arguments)

    @Test
    fun startedTrackerSendsTheTrackedEventsAndPages() {
        call("start", mapOf("appId" to "shop-app", "channelId" to "google"))
        call("setTrackEnvironment", mapOf("debug" to true))
        // The upload address is set after the environment call, so the local server is the last
        // address set before the flush.
        AnalyticsAPI.setDataServerUrl(server.url("/v3/js/log").toString())
        call("trackEvent", mapOf("eventId" to "pay_click", "pageType" to "checkout", "parameter" to mapOf("amount" to "3")))
        call("trackPageBegin", mapOf("pageName" to "home"))
        // The response is queued before flushing so the upload has an answer waiting; takeRequest
        // then returns the recorded request, or null after 10 seconds, which the !! turns into a
        // failure.
        server.enqueue(MockResponse())
        AnalyticsAPI.get(RuntimeEnvironment.getApplication()).flush()

        val body = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
        // plat.yai carries the appId passed to start. Events keep call order: the custom event
        // first, then trackPageBegin recorded as an "enterpage" event with the page name in pt.
        assertEquals("shop-app", body.getJSONObject("plat").getString("yai"))
        val events = body.getJSONArray("events")
        assertEquals("pay_click", events.getJSONObject(0).getString("ei"))
        assertEquals("checkout", events.getJSONObject(0).getString("pt"))
        assertEquals("enterpage", events.getJSONObject(1).getString("ei"))
        assertEquals("home", events.getJSONObject(1).getString("pt"))
        // Each accepted call is answered with a null result, one reply per call, in the order
        // sent.
        assertEquals(listOf("start", "setTrackEnvironment", "trackEvent", "trackPageBegin").map { "$it -> null" },
            host.received.map { it.removePrefix("i18n_track_plugin ") })
    }

    @Test
    fun missingArgumentsAnswerTheTrackErrorAndUnknownMethodsNotImplemented() {
        // Each call leaves out a required argument (eventId, channelId or the page name), and all
        // three answer the same error code with different messages; a method the plugin does not
        // know answers notImplemented.
        call("trackEvent", mapOf("pageType" to "checkout"))
        call("start", mapOf("appId" to "shop-app"))
        call("trackPageEnd", emptyMap<String, Any>())
        call("trackSomething", null)
        assertEquals(listOf(
            "trackEvent -> error -909099 INTrackEventHandler: AnalyticsParam eventId or eventName is null",
            "start -> error -909099 appId or channelId is empty",
            "trackPageEnd -> error -909099 INTrackPageHandle: page Name is null",
            "trackSomething -> notImplemented"),
            host.received.map { it.removePrefix("i18n_track_plugin ") })
    }
}
