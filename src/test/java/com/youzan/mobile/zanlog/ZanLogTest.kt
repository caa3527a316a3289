/*
 * Exercises the logging library end to end against one MockWebServer, whose dispatcher answers by
 * path substring; an OkHttp interceptor on NetworkServiceFactory sends every call there. Log.init
 * runs only while ConfigCenter is not yet initialised, so all tests share the first configuration,
 * and releaseLogging undoes it once the class ends. The tests cover printers and the daily CSV
 * file, batched sky events and their deletion, and an IM-triggered upload that zips, uploads and
 * reports. They also cover the upload screen's permission flow and ZipUtils.
 */
package com.youzan.mobile.zanlog

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.youzan.mobile.remote.ZanRemoteLog
import com.youzan.mobile.zanlog.config.ConfigCenter
import com.youzan.mobile.zanlog.config.DataGetter
import com.youzan.mobile.zanlog.ui.QiNiuUploadActivity
import com.youzan.mobile.zanlog.upload.QiNiUploader
import com.youzan.mobile.zanlog.upload.ZanLogUploader
import com.youzan.mobile.zanlog.upload.service.NetworkServiceFactory
import com.youzan.mobile.zanlog.util.ZipUtils
import com.youzan.mobile.zanloggercpp.LogWriter
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo
import com.youzan.mobile.zanloggercpp.util.DateUtil
import com.youzan.zanlog.LogDao
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipFile

/**
 * The gateway, the upload service and the log report service, played by one local server.
 * Log.init runs once per process and the first test's folders go with its application: the file
 * test runs first (name order).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ZanLogTest {

    private val server = MockWebServer()
    /**
     * The dispatcher fills this list on server threads while the test thread reads it; reads copy
     * it under the list's own lock, which a synchronized list needs for iteration.
     */
    private val requests = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    /**
     * A getter, so each access reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** While set, the log report service answers only once it opens. */
    @Volatile private var holdReports: CountDownLatch? = null

    @Before
    fun setUp() {
        // Records each request, then picks the first body whose path test matches. A mobilelog
        // path gets {"response":true}, an /api/ path with no earlier match gets is_success, and
        // anything else, such as the upload to /, gets the attachment URL.
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path
                // Blocks this server thread until the latch is released, so the report stays in
                // flight.
                if (path.contains("mobilelog")) holdReports?.await()
                return MockResponse().setBody(when {
                    path.contains("fileqiniutoken") -> "{\"response\":\"qtoken\"}"
                    path.contains("needupload") -> "{\"response\":{\"needUpload\":false}}"
                    path.contains("mobilelog") -> "{\"response\":true}"
                    path.startsWith("/api/") -> "{\"response\":{\"is_success\":true}}"
                    else -> "{\"code\":0,\"data\":{\"attachment_full_url\":\"https://cdn.example/log.zip\"}}"
                })
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val port = server.port
        NetworkServiceFactory.setHttpClient(OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }).build())
        if (!ConfigCenter.getInstance().isInit) {
            resetLogWriter()
            // The upload test addresses deviceId d1. Keep days 3 and 50 MB come back in the native
            // writer as 3 and 50 shl 20 = 52,428,800 bytes.
            Log.init(LogConfig(app).deviceId("d1").maxKeepDaily(3).maxLogSizeMb(50.0).dataGetter(object : DataGetter {
                // The account leads each common-info header line, which the file test finds as
                // "acc,".
                override fun getAccount() = "acc"
                // Expected as the access_token of sky reports.
                override fun getAccessToken() = "at"
                override fun getPushToken() = "pt"
            }))
        }
    }

    @After
    fun tearDown() = server.shutdown()

    companion object {
        /** LogWriter takes its first configuration only: leave none behind for other tests. */
        private fun resetLogWriter() =
            LogWriter::class.java.getDeclaredField("logger").apply { isAccessible = true }.set(null, null)

        // Undoes the shared setup once the class ends: it removes the printers, marks ConfigCenter
        // uninitialised and clears the native writer, so another class can init again.
        @JvmStatic
        @AfterClass
        fun releaseLogging() {
            Log.clearLogPrinters()
            ConfigCenter.getInstance().isInit = false
            resetLogWriter()
        }
    }

    /**
     * Like idleUntil, but waits up to 15 s with 20 ms sleeps and fails with the given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A filtered copy taken under the list lock.
     */
    private fun requestsTo(part: String) = synchronized(requests) { requests.filter { it.path.contains(part) } }

    @Test
    fun facadeWritesDailyFileWithHeaderRemoteErrorsAndSkyEvents() {
        val printed = mutableListOf<String>()
        Log.addLogPrinter(object : LogPrinter {
            // Takes only DEBUG, so the later Log.i call is not printed, while the format arguments
            // are already applied.
            override fun isLoggable(priority: Int, tag: String?) = priority == Log.DEBUG
            override fun log(level: Int, tag: String?, message: String?, thread: Thread?) {
                printed.add("$tag:$message")
            }
            override fun flush() {}
        })
        Log.d("TAG", "x=%d", 1)
        assertEquals(listOf("TAG:x=1"), printed)

        Log.i("Net", "hello %s", "world")
        ZanRemoteLog.logE("remote failed", IllegalStateException("boom"))
        // Writes the header line that starts with the account.
        CommonInfoWriter.getInstance().writeCommonInfo()
        val file = File(Log.getDefaultLogPath(), "ZanLogger-" + DateUtil.getDate() + ".csv")
        // Flushes on each poll; the file counts only once it holds both the exception text and a
        // line beginning with the account.
        waitFor("log file") { Log.flush(); file.exists() && file.readText().let { it.contains("boom") && it.contains("\nacc,") } }
        val text = file.readText()
        // The native writer and the first header line got the config.
        assertTrue(text, text.startsWith("acc,"))
        val writer = LogWriter::class.java.getDeclaredField("logger").apply { isAccessible = true }.get(null)
        val config = listOf("expiredDays", "sizeLimitBytes").map { writer.javaClass.getDeclaredField(it).apply { isAccessible = true }.get(writer) }
        // 50L shl 20 is 52,428,800 bytes.
        assertEquals(listOf<Any>(3, 50L shl 20), config)
        assertTrue(text.lines().any { it.contains(",I,Net,") && it.endsWith("hello world") })
        assertTrue(text.contains("java.lang.IllegalStateException: boom"))
        // The debug message reached the printer but is not in the file.
        assertFalse(text.contains("x=1"))

        // Five events lead to exactly one create request whose log parameter holds five entries.
        repeat(5) { Log.sky("biz", 1, "sign$it", "detail") }
        waitFor("sky report") { requestsTo("youzan.mobilelog/1.0.0/create").isNotEmpty() }
        val report = requestsTo("youzan.mobilelog").single().requestUrl
        assertEquals("at", report.queryParameter("access_token"))
        assertEquals(5, JSONArray(report.queryParameter("log")).length())
        // Reported rows are then removed from the database.
        waitFor("sky rows deleted") { LogDao(ConfigCenter.getInstance().context).getCount() == 0 }
    }

    @Test
    fun skyEventLoggedDuringAReportIsKeptForTheNext() {
        val dao = LogDao(ConfigCenter.getInstance().context)
        // Starting from an empty table means every row left later comes from this test.
        waitFor("no sky rows") { dao.getCount() == 0 }
        // Holds the report so that an event can be logged while it is in flight.
        holdReports = CountDownLatch(1)
        repeat(5) { Log.sky("biz", 1, "sign$it", "detail") }
        waitFor("sky report") { requestsTo("youzan.mobilelog").isNotEmpty() }
        Log.sky("biz", 1, "late", "detail")
        // Waits briefly with the report still held before releasing it.
        Thread.sleep(300)
        holdReports!!.countDown()
        // Rows sent in the held report are deleted; the late one is kept for the next report.
        waitFor("only the late event left") { dao.query(0).map { it.sign } == listOf("late") }
    }

    @Test
    fun requestedUploadZipsLogsUploadsAndReportsOnlyForThisDevice() {
        // param is itself a JSON string naming today's log file date and an empty file map.
        val request = JSONObject().put("deviceId", "d1").put("bundleId", ConfigCenter.getInstance().packageName)
            .put("needUpload", true).put("logId", "7")
            .put("param", JSONObject().put("logs", JSONArray().put(DateUtil.getDate())).put("files", JSONObject()).toString())
        // A copy for another device comes first; it is ignored, since only one upload to /
        // happens.
        Log.handleImContent(JSONObject(request.toString()).put("deviceId", "other").toString())
        Log.handleImContent(request.toString())

        waitFor("report") { requestsTo("app.offlinelog.log/1.0.0/update").isNotEmpty() }
        // The upload goes to /, whose answer carries the cdn.example attachment URL.
        val upload = synchronized(requests) { requests.single { it.path == "/" } }.body.readUtf8()
        assertTrue(upload.contains("qtoken") && upload.contains("application/zip"))
        val reported = requestsTo("app.offlinelog.log/1.0.0/update").single().body.readUtf8()
        // The report form holds the log id and that URL.
        assertTrue(reported.contains("logId=7") && reported.contains("cdn.example"))

        // The same log id again: the cached URL is reported without a second upload.
        var result: Boolean? = null
        ZanLogUploader.newBuilder(app).backupFileInfo(BackupFileInfo.getDefault(app)).logId("7")
            .uploader(QiNiUploader(app)).build().uploadLogFile().subscribe { result = it }
        waitFor("second report") { result != null }
        assertEquals(true, result)
        assertEquals(2, requestsTo("app.offlinelog.log/1.0.0/update").size)
        assertEquals(1, synchronized(requests) { requests.count { it.path == "/" } })
    }

    @Test
    fun uploadScreenUploadsAfterThePermissionAndShowsTheResult() {
        val controller = Robolectric.buildActivity(QiNiuUploadActivity::class.java,
            Intent(app, QiNiuUploadActivity::class.java).putExtra("upload_log_id", "screen")).setup()
        val activity = controller.get()
        // The click only asks for WRITE_EXTERNAL_STORAGE; the loading layout stays hidden.
        activity.findViewById<View>(R.id.zanlog_upload_btn).performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_layout).visibility)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Feeds the grant back with request code 1001. The loading layout shows while the upload
        // runs and hides after the success toast.
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_layout).visibility)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.zanlog_upload_success), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_layout).visibility)
    }

    @Test
    fun zipKeepsFilesAndEmptyFolders() {
        // The empty subfolder is created first, so its entry, named with a trailing slash, can be
        // checked.
        val dir = File(app.cacheDir, "zipsrc").apply { File(this, "empty").mkdirs() }
        File(dir, "a.txt").writeText("a")
        val single = File(app.cacheDir, "b.txt").apply { writeText("b") }
        val target = File(app.cacheDir, "out.zip")
        ZipUtils.zipFolder(target, dir, single)
        val names = ZipFile(target).use { zip -> zip.entries().toList().map { it.name }.sorted() }
        // Folder entries are prefixed with the folder's name, while a single file sits at the root
        // under its own name.
        assertEquals(listOf("b.txt", "zipsrc/a.txt", "zipsrc/empty/"), names)
    }
}
