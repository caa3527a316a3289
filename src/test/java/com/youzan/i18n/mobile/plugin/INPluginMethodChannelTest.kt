/*
 * Drives the app's general method channel through a FlutterHost and checks the text replies for
 * crash reporting, vibration, routing, logging, video upload, analytics and app-update calls. A
 * MockWebServer on a loopback port receives the upload, analytics and update requests, and each
 * test points the relevant client at it. JUnit builds a new instance for each test, so the server,
 * host and app fields are fresh each time. tearDown shuts down the server and clears
 * FileProvider's root cache.
 */
package com.youzan.i18n.mobile.plugin

import android.content.Context
import android.os.Vibrator
import androidx.core.content.FileProvider
import com.tencent.cos.common.COSEndPoint
import com.youzan.apub.updatelib.http.SignUrlCreator
import com.youzan.i18n.shop.AllValueApplication
import com.youzan.i18n.shop.FlutterHost
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@Config(application = AllValueApplication::class)
class INPluginMethodChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server is started at construction, so it is already running before any test body points
     * a client at it.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val host = FlutterHost.launch(null)
    private val ok = "{\"code\":200}"
    /**
     * Every call with a missing required argument answers this same error text.
     */
    private val invalid = "error -3330 Invalid arguments"

    @After
    fun tearDown() {
        server.shutdown()
        clearFileProviderRoots()
    }

    /** FileProvider keeps the roots it read first for the whole process; each test's app has its own folders. */
    private fun clearFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Calls the "youzan" channel and returns the replies it got, after the first "->". */
    private fun call(method: String, arguments: Any? = null, replies: Int = 1): List<String> {
        // Counting replies first lets the helper return only entries produced by this call;
        // event-channel messages also land in received, so a call that fires events passes their
        // total in replies.
        val before = host.received.size
        host.invoke("youzan", method, arguments)
        host.await(before + replies)
        return host.received.drop(before).map { it.substringAfter(" -> ") }
    }

    @Test
    fun crashReportingAnswersAndNeedsAMessage() {
        assertEquals(listOf(ok), call("buglyReportException", mapOf("message" to "boom", "cause" to "npe", "trace" to "at Main")))
        assertEquals(listOf(invalid), call("buglyReportException", mapOf("cause" to "npe")))
        assertEquals(listOf(ok), call("setBuglyUserId", mapOf("userId" to "u1")))
        assertEquals(listOf(ok), call("setBuglyUserValue", mapOf("key" to "shop", "value" to "1")))
    }

    @Test
    fun vibrateRunsTheVibrator() {
        assertEquals(listOf("{\"code\":200,\"data\":true}"), call("canVibrate"))
        assertEquals(listOf(ok), call("vibrate", mapOf("type" to "error")))
        // The "error" type runs the vibrator for 500 ms, read back through Robolectric's vibrator
        // shadow.
        assertEquals(500L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        assertEquals(listOf(invalid), call("vibrate", emptyMap<String, Any>()))
    }

    @Test
    fun gotoNativePageWithNoRouteIsLost() {
        // No native page is registered for this path, so the call answers the invalid-arguments
        // error.
        assertEquals(listOf(invalid), call("gotoNativePage", mapOf("url" to "/shop/none", "extParams" to mapOf("id" to "1"))))
    }

    @Test
    fun nativeLogIsWrittenToTheLogDirAndArchived() {
        assertEquals(listOf(ok), call("nativeLog", mapOf("level" to "warning", "message" to "hello log")))
        val dir = JSONObject(call("getLogDir")[0]).getString("data")
        // Logs go to allValuesLogs under the app's files directory, whose path getLogDir returns
        // as data.
        assertEquals(app.filesDir.path + "/allValuesLogs", dir)
        val end = System.currentTimeMillis() + 10_000
        // Log lines reach disk later, so this polls for up to 10 seconds for a file holding the
        // message before archiving; the zip path then comes back as data, and some entry must
        // contain the message.
        while (File(dir).listFiles()?.any { it.readText().contains("hello log") } != true && System.currentTimeMillis() < end) Thread.sleep(20)
        val zip = JSONObject(call("archiveLogFiles")[0]).getString("data")
        ZipFile(zip).use { file ->
            assertTrue(file.entries().toList().any { file.getInputStream(it).reader().readText().contains("hello log") })
        }
        assertEquals(listOf(invalid), call("nativeLog", mapOf("level" to "info")))
    }

    @Test
    fun qCloudUploadVideoSendsTheFileAndReportsProgress() {
        // Cleared here as well, so FileProvider reads its roots afresh for this test's app.
        clearFileProviderRoots()
        // The upload address is set to the local server without a trailing slash, so the bucket
        // path from uploadApi can be appended; one success response is queued for the upload.
        COSEndPoint.COS_SH.address = server.url("").toString().trimEnd('/')
        server.enqueue(MockResponse().setBody("{\"code\":0,\"message\":\"SUCCESS\",\"data\":{\"access_url\":\"video.mp4\"}}"))
        val video = File(app.filesDir, "video.mp4").apply { writeText("frames") }
        host.listen("com.youzan.i18n.global.event.channel", "dart")
        // Four recorded entries are awaited, among them an upload event for id m1 and the final
        // true result.
        val replies = call("qCloudUploadVideo", mapOf("id" to "m1", "token" to "sign", "uploadApi" to "https://cos.example/bucket1",
            "videoPath" to "/videos/video.mp4", "filePath" to video.path), replies = 4)

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // The request path joins the bucket path taken from uploadApi with videoPath, and the body
        // carries the file's contents.
        assertTrue(request.path, request.path.contains("/bucket1/videos/video.mp4"))
        assertTrue(request.body.readUtf8().contains("frames"))
        assertTrue(replies.toString(), replies.any { it.contains("\"event\":\"qCloudUploadVideo\"") && it.contains("\"id\":\"m1\"") })
        assertTrue(replies.toString(), replies.contains("{\"code\":200,\"data\":true}"))
        assertEquals(listOf(invalid), call("qCloudUploadVideo", mapOf("id" to "m1")))
    }

    @Test
    fun analyticsCallsTrackEventsThatAreSent() {
        // Resetting the static instance makes the calls below build a fresh AnalyticsAPI for this
        // test's app.
        AnalyticsAPI::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertEquals(listOf(ok), call("setTrackEnvironment", mapOf("debug" to true)))
        AnalyticsAPI.setDataServerUrl(server.url("/v3/js/log").toString())
        assertEquals(listOf(ok), call("setTrackAccountID", mapOf("accountId" to "42")))
        assertEquals(listOf(ok), call("setTrackShopId", mapOf("shopId" to "7")))
        assertEquals(listOf(ok), call("setTrackMobile", mapOf("mobile" to "555")))
        assertEquals(listOf(ok), call("setContext", mapOf("values" to mapOf("plan" to "pro"))))
        assertEquals(listOf(ok), call("trackEventAnalytics", mapOf("eventId" to "pay_click", "eventName" to "Pay", "pageType" to "checkout")))
        assertEquals(listOf(ok), call("trackPageEnd", mapOf("pageName" to "home")))
        // trackEventAnalytics needs both eventId and eventName, so this call with only eventId
        // answers the invalid-arguments error.
        assertEquals(listOf(invalid), call("trackEventAnalytics", mapOf("eventId" to "pay_click")))
        server.enqueue(MockResponse())
        AnalyticsAPI.get(app).flush()

        val body = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
        // Account and shop ids land in the batch's user object as li and sid; events keep call
        // order, with trackPageEnd recorded as "leavepage".
        assertEquals("42", body.getJSONObject("user").getString("li"))
        assertEquals("7", body.getJSONObject("user").getString("sid"))
        val events = body.getJSONArray("events")
        assertEquals("pay_click", events.getJSONObject(0).getString("ei"))
        assertEquals("leavepage", events.getJSONObject(1).getString("ei"))
    }

    @Test
    fun checkAppUpdateAnswersTheNewVersion() {
        SignUrlCreator.scheme = "http"
        SignUrlCreator.authority = "127.0.0.1:" + server.port
        // Update requests are signed URLs redirected to this server, and the queued reply
        // describes package 5 with update_type 1.
        server.enqueue(MockResponse().setBody("{\"response\":{\"data\":{\"package_id\":5,\"version\":\"2.0.0\"," +
            "\"file_url\":\"http://127.0.0.1/app.apk\",\"description\":\"fixes\",\"update_type\":1}}}"))
        val reply = call("checkAppUpdate", mapOf("action" to "check"))[0]
        // The reply maps the library's fields to hasUpdate, pid, desc, fileUrl and version, and
        // reports update_type 1 as isForce true.
        assertEquals("{\"code\":200,\"data\":{\"hasUpdate\":true,\"pid\":5,\"desc\":\"fixes\",\"fileUrl\":\"http://127.0.0.1/app.apk\"," +
            "\"version\":\"2.0.0\",\"isForce\":true}}", reply)
        assertEquals(listOf(ok), call("checkAppUpdate", mapOf("action" to "checkCancel")))
        // A missing action answers notImplemented rather than the invalid-arguments error.
        assertEquals(listOf("notImplemented"), call("checkAppUpdate", emptyMap<String, Any>()))
    }

    @Test
    fun installAppUpdateOpensTheStoreListing() {
        assertEquals(listOf(ok), call("installAppUpdate", mapOf("action" to "update")))
        // The update action opens the store details page for the app's package through a market
        // URI, which the host records among activities started outside the app.
        assertEquals("market://details?id=com.youzan.i18n.shop", host.startedOutside[0].dataString)
        assertEquals(listOf(ok), call("installAppUpdate", mapOf("action" to "updateCancel")))
        assertEquals(listOf("notImplemented"), call("installAppUpdate", mapOf("action" to "other")))
    }
}
