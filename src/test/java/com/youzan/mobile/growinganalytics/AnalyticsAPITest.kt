/*
 * Robolectric tests that run the analytics API end to end against a local MockWebServer: each test
 * builds, tracks or flushes events, then reads the JSON bodies the server received. setUp clears
 * the API, crash-handler and store singletons and turns the auto-event switches back on. It then
 * points the data server URL at the mock, so every test gets a new API instance that sends there.
 * The default uncaught exception handler is replaced with one that records crashes, so a crash
 * report can be raised without the test thread dying; tearDown puts the old handler back and stops
 * the server. sentEvents collects events across several requests because tracked events can arrive
 * split over batches.
 */
package com.youzan.mobile.growinganalytics

import android.app.Activity
import android.os.Looper
import android.widget.Button
import com.youzan.mobile.growinganalytics.auto.AutoTrackHelper
import com.youzan.mobile.growinganalytics.data.TrackDataDBStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsAPITest {

    /**
     * Bound in setUp to a loopback port. Each test queues one response for every request it
     * expects.
     */
    private val server = MockWebServer()
    /**
     * Read when the test object is built, before setUp replaces it, so tearDown can restore the
     * process-wide handler.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Collects whatever reaches the replacement handler; the crash test expects exactly the
     * exception it raised.
     */
    private val crashes = mutableListOf<Throwable?>()

    @Before
    fun setUp() {
        // Statics outlive Robolectric's per-test application: start each test from a fresh process state.
        resetStatic(AnalyticsAPI::class.java, "instance")
        // Also cleared, so the crash-handler singleton from an earlier test's application is not
        // carried over.
        resetStatic(ExceptionHandler::class.java, "sInstance")
        // The store's singleton sits in a field declared on the superclass of its companion's
        // type. The field is looked up there and cleared on the companion object itself, which is
        // passed as owner.
        resetStatic(TrackDataDBStore::class.java.getDeclaredField("Companion").type.superclass, "instance",
            TrackDataDBStore::class.java.getDeclaredField("Companion").apply { isAccessible = true }.get(null))
        // The track plugin's start switches auto events off for the process; these are the defaults.
        AnalyticsAPI.setAutoEventEnable(true)
        AnalyticsAPI.setSendPageAction(true)
        AnalyticsAPI.setAutoTrackFragment(true)
        // Set before the API is obtained, so a handler the API installs later can pass crashes on
        // to this one. The crash test checks that the exception arrives here.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // Port 0 lets the OS choose a free port; url() then gives the address the API is told to
        // use.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        AnalyticsAPI.setDataServerUrl(server.url("/v3/js/log").toString())
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        server.shutdown()
    }

    /**
     * A null owner sets a static field; a non-null owner sets the field on that object, as done
     * for the store's companion.
     */
    private fun resetStatic(type: Class<*>, name: String, owner: Any? = null) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(owner, null)

    /** Event ids of the requests received until [last] arrives. */
    private fun sentEvents(last: String): List<JSONObject> {
        val events = mutableListOf<JSONObject>()
        // Keeps reading requests and adds every event from each body until one has ei equal to
        // last. For example, if app_start and enterpage come in one request and app_background in
        // the next, two requests are read. A 10-second takeRequest timeout returns null and ends
        // the loop, so the list may lack last and the caller's assertion fails.
        while (events.none { it.getString("ei") == last }) {
            val request = server.takeRequest(10, TimeUnit.SECONDS) ?: break
            val array = JSONObject(request.body.readUtf8()).getJSONArray("events")
            for (i in 0 until array.length()) events.add(array.getJSONObject(i))
        }
        return events
    }

    @Test
    fun trackedEventIsStoredAndSentWithDeviceAndUser() {
        server.enqueue(MockResponse())
        val api = AnalyticsAPI.get(RuntimeEnvironment.getApplication())
        api.onLogin("42")
        // trackImmediately is expected to post at once, so the request is read without a flush.
        api.buildEvent("pay_click").pageType("checkout").params(mapOf("amount" to 3)).desc("pay").trackImmediately()

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        val body = JSONObject(request.body.readUtf8())
        assertEquals(api.deviceId, body.getJSONObject("user").getString("did"))
        // li in the user block carries the id given to onLogin.
        assertEquals("42", body.getJSONObject("user").getString("li"))
        val event = body.getJSONArray("events").getJSONObject(0)
        assertEquals("pay_click", event.getString("ei"))
        assertEquals("checkout", event.getString("pt"))
        assertEquals(3, event.getJSONObject("params").getInt("amount"))
    }

    @Test
    fun failedSendKeepsEventsForTheNextFlush() {
        // The first send gets a 500 and the second a 200. The failed events must stay stored and
        // go out again on flush.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse())
        val api = AnalyticsAPI.get(RuntimeEnvironment.getApplication())
        api.buildEvent("first").trackImmediately()
        // Waits for the failing request; its events must still be pending afterwards.
        server.takeRequest(10, TimeUnit.SECONDS)!!
        api.flush()
        // Reads the retried request and stops once "first" appears; an empty result would mean the
        // event was dropped after the 500.
        assertTrue(sentEvents("first").isNotEmpty())
    }

    @Test
    fun activityLifecycleTracksStartPagesAndBackground() {
        // Four responses are queued, enough even if every lifecycle event is sent in its own
        // request.
        repeat(4) { server.enqueue(MockResponse()) }
        AnalyticsAPI.get(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause()
        // Advances the main looper's clock by 600 ms so work delayed after pause runs;
        // app_background is expected only after this.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)

        val ids = sentEvents("app_background").map { it.getString("ei") }
        // Start and page enter come from setup, page leave from pause, then background.
        assertEquals(listOf("app_start", "enterpage", "leavepage", "app_background"), ids)
    }

    @Test
    fun viewClickIsTrackedAndCrashReportCarriesIt() {
        repeat(3) { server.enqueue(MockResponse()) }
        val api = AnalyticsAPI.get(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity).apply { id = android.R.id.button1; text = "Pay" }
        activity.setContentView(button)
        // Calls the click hook directly, as instrumented click code would.
        AutoTrackHelper.trackViewOnClick(button)
        AutoTrackHelper.trackViewOnClick(button) // within 500 ms: debounced

        val crash = IllegalStateException("boom")
        // Calls the handler that is installed now, not a real throw, so the test thread survives.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        // The crash must reach the recording handler unchanged and exactly once.
        assertSame(crash, crashes.single())
        val events = sentEvents("app_crash")
        val clicks = events.filter { it.getString("ei") == "view_click" }
        // events.toString() is the failure message, so every sent event is shown when the debounce
        // count is off.
        assertEquals(events.toString(), 1, clicks.size)
        // view_id is the resource entry name of android.R.id.button1, not the numeric id.
        assertEquals("button1", clicks[0].getJSONObject("params").getString("view_id"))
        assertEquals("Pay", clicks[0].getJSONObject("params").getString("view_content"))
        val report = events.single { it.getString("ei") == "app_crash" }.getJSONObject("params")
        assertTrue(report.getString("error").contains("boom"))
        // The crash report's history holds recent clicks as JSON, with vi set to the view id.
        assertTrue(report.getString("history").contains("\"vi\":\"button1\""))
        assertTrue(api.deviceId.isNotEmpty())
    }
}
