/*
 * Exercises ZanPush registration, unregistration, channel switching, pausing and status reporting
 * against the local TestGateway. setUp starts the gateway first, rebinds AnalyticsAPI so its
 * events post to the gateway's /v3/js/log path, then resets push state; tearDown stops the
 * gateway. Most tests register through DefaultPlatformAdapter, which yields Getui here. They then
 * read recorded requests by path with awaitPath, or idle until the stored token or the push log
 * catches up. Uploaded tokens carry the passway as a prefix, such as getui_ followed by the Getui
 * client id.
 */
package com.youzan.mobile.push

import android.app.Activity
import android.content.Intent
import com.igexin.sdk.PushManager
import com.xiaomi.mipush.sdk.MiPushClient
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.PushConnection
import com.youzan.mobile.push.connection.XiaomiPushConnection
import com.youzan.mobile.push.receiver.GetuiPushService
import com.youzan.mobile.zanim.idleUntil
import io.reactivex.Observable
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZanPushTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var gateway: MockWebServer

    /** Xiaomi first, Getui as backup, no timeouts. */
    private class XiaomiFirst : DefaultPlatformAdapter() {
        override fun firstConnection(context: android.content.Context): PushConnection = XiaomiPushConnection
    }

    @Before
    fun setUp() {
        gateway = TestGateway.start()
        // AnalyticsAPI is a process-wide singleton: bind it to this test's application.
        AnalyticsAPI::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Analytics events then go to the gateway under /v3/js/log, where the channel-tracking
        // test waits for them.
        AnalyticsAPI.setDataServerUrl(gateway.url("/v3/js/log").toString())
        resetPush(app)
    }

    @After
    fun tearDown() = TestGateway.stop()

    @Test
    fun registerUploadsTheGetuiTokenWithTheOverriddenVersionAndClientIdAndTracksTheChannel() {
        // Both overrides are set before register, so they appear as the client_id and version
        // query parameters of the set call.
        ZanPushHooker.setClientId("client-1")
        ZanPushHooker.setAppVersion("9.9.9")
        ZanPush.register(app)

        val set = gateway.awaitPath("kdtpartner.app.active/1.0.0/set").requestUrl
        val token = "getui_" + PushManager.getInstance().getClientid(app)
        assertEquals(token, set.queryParameter("device_token"))
        assertEquals("gpns", set.queryParameter("type"))
        assertEquals("9.9.9", set.queryParameter("version"))
        assertEquals("client-1", set.queryParameter("client_id"))
        assertEquals("3.0", set.queryParameter("push_version"))
        // The access token is the one the gateway returns for sso/token/init, so the call ran
        // logged out.
        assertEquals("unlogin-token", set.queryParameter("access_token"))
        // The device token is stored asynchronously, so the test idles until it equals the
        // uploaded one before checking the active connection.
        idleUntil { ZanPush.getDeviceToken() == token }
        assertEquals(GetuiPushConnection, ZanPush.nowInitedPushConnection())
        // The channel event is checked through its posted body, which must name zanpush_channel
        // and contain the full prefixed token.
        val event = gateway.awaitPath("/v3/js/log").body.readUtf8()
        assertTrue(event, event.contains("zanpush_channel") && event.contains(token))
    }

    @Test
    fun aSecondRegistrationInTheProcessGetsTheGetuiTokenAgain() {
        ZanPush.registerWithCallback(app).test()
        // The first test() registration has already run; the second must still emit exactly one
        // token rather than none.
        assertEquals(1, ZanPush.registerWithCallback(app).test().valueCount())
    }

    @Test
    fun registerWithCallbackStoresTheTokenAndUploadsOnlyTheDiagnosticLog() {
        val token = ZanPush.registerWithCallback(app).test().values().single()
        assertEquals("getui", token.passway)

        // registerWithCallback uploads this diagnostic log, whose body includes the prefixed token
        // and the notification setting.
        val log = gateway.awaitPath("youzan.pns.devicetoken.info/1.0.0/update").body.readUtf8()
        assertTrue(log.contains("deviceToken=getui_" + token.deviceToken))
        assertTrue(log.contains("NotificationEnable"))
        assertEquals("getui_" + token.deviceToken, ZanPush.getDeviceToken())
        // Waits 300 ms and idles the looper so a delayed upload would already have been sent; the
        // loop below then drains the rest with 100 ms polls and rejects any active/set call.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        generateSequence { gateway.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            .forEach { assertTrue(!it.path.contains("kdtpartner.app.active")) }
    }

    @Test
    fun aFailedRegistrationDoesNotBlockTheNextOne() {
        // Adapter whose first and backup connections both fail, with a retry interval of 1.
        val failing = object : DefaultPlatformAdapter() {
            override fun firstConnection(context: android.content.Context) = FailingConnection
            override fun backupConnection(context: android.content.Context, firstConnection: PushConnection) = FailingConnection
            override fun retryInterval(context: android.content.Context) = 1L
        }
        // Writes 6 into ZanPush's private static retryTimes field by reflection before registering
        // with the failing adapter.
        ZanPush::class.java.getDeclaredField("retryTimes").apply { isAccessible = true }.set(null, 6)
        ZanPush.registerWithPlatformAdapter(app, failing)
        // The "push init failed" log line marks the failed registration as finished.
        idleUntil { ZanPushLogger.getlog().contains("error: push init failed") }

        // A later default registration must still emit one token after that failure.
        assertEquals(1, ZanPush.registerWithCallback(app).test().valueCount())
    }

    /**
     * Connection whose open fails at once with IllegalStateException; close, pause and resume do
     * nothing.
     */
    object FailingConnection : PushConnection() {
        override val passway = "failing"
        override fun open(application: android.app.Application, initByNotification: Boolean): Observable<PushToken> =
            Observable.error(IllegalStateException("no push service"))
        override fun close(context: android.content.Context) = Unit
        override fun resumePush(context: android.content.Context) = Unit
        override fun pausePush(context: android.content.Context) = Unit
    }

    @Test
    fun unregisterClosesTheChannelAndDeletesTheTokenOnTheServer() {
        ZanPush.registerWithCallback(app).test()
        val result = ZanPush.unregisterPush(app).test()
        // Unregistering sends the delete call for the token; the result is delivered later, so the
        // test idles until it has one value.
        gateway.awaitPath("kdtpartner.app.active/1.0.0/delete")
        idleUntil { result.valueCount() == 1 }
        result.assertValue(true)
    }

    @Test
    fun markMessageClickedReportsStatusFive() {
        ZanPush.markMessageClicked(app, "u1")
        assertEquals("uid=u1&status=5", gateway.awaitPath("youzan.pns.record.status/1.0.0/update").body.readUtf8())
    }

    @Test
    fun getuiForegroundServiceShowsTheConfiguredNotificationUntilStopped() {
        ZanPush.registerWithCallback(app).test()
        // Same drain as for GetuiIntentService: the last start aimed at GetuiPushService carries
        // the intent built during registration.
        val start = generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == GetuiPushService::class.java.name }
        val controller = Robolectric.buildService(GetuiPushService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        // The service runs in the foreground under notification id 12330, titled with the
        // configured text "AllValue".
        assertEquals(12330, service.lastForegroundNotificationId)
        assertEquals("AllValue", shadowOf(service.lastForegroundNotification).contentTitle)

        // A "stopService" action inside the "bundle" extra, sent as start id 2, ends the
        // foreground state.
        controller.withIntent(Intent().putExtra("bundle", android.os.Bundle().apply { putString("action", "stopService") }))
            .startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
    }

    @Test
    fun goingToTheBackgroundRestartsGetuiWhenItIsTheChannel() {
        ZanPush.registerWithCallback(app).test()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // setup brings the activity to resumed; this loop empties the services started so far, so
        // the one read after pause and stop is the Getui initialize start caused by going to the
        // background.
        while (shadowOf(app).nextStartedService != null) Unit
        activity.pause().stop()
        assertEquals("com.igexin.action.initialize", shadowOf(app).nextStartedService.getStringExtra("action"))
    }

    @Test
    fun switchingChannelsRegistersAgainOnGetuiThenOnTheStoredAdapter() {
        ZanPush.registerWithPlatformAdapter(app, XiaomiFirst())
        // Matches the first recorded path containing "set"; the xiaomi_ prefix shows that the
        // Xiaomi adapter registered.
        assertTrue(gateway.awaitPath("set").requestUrl.queryParameter("device_token")!!.startsWith("xiaomi_"))
        idleUntil { ZanPushLogger.getlog().contains("zanpush init success") }
        Robolectric.buildActivity(Activity::class.java).setup()

        ZanPush.switchToGetui()
        // switchToGetui registers again, now uploading a getui_ token.
        assertTrue(gateway.awaitPath("set").requestUrl.queryParameter("device_token")!!.startsWith("getui_"))
        idleUntil { ZanPushLogger.getlog().contains("zanpush init success") }
        ZanPush.resumeNormalPush()
        // resumeNormalPush registers once more through the stored XiaomiFirst adapter, so the
        // token is xiaomi_ again.
        assertTrue(gateway.awaitPath("set").requestUrl.queryParameter("device_token")!!.startsWith("xiaomi_"))
    }

    @Test
    fun pauseAndResumeTurnTheXiaomiChannelOffAndOn() {
        ZanPush.registerWithCallback(app, XiaomiFirst()).test()
        assertNotNull(MiPushClient.getRegId(app))
        ZanPush.pausePush(app)
        // While paused, the Xiaomi reg id reads null; resuming brings it back.
        assertNull(MiPushClient.getRegId(app))
        ZanPush.resumePush(app)
        assertNotNull(MiPushClient.getRegId(app))
    }
}
