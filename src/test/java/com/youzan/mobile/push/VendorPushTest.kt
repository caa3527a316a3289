/*
 * Drives each vendor push channel under Robolectric: opening a connection yields one token, and
 * messages delivered through the vendor SDK classes reach the registered processor as "kind
 * passway content" strings. setUp starts TestGateway so status reports land on the local
 * MockWebServer, resets push state and registers the processor; tearDown stops the gateway, after
 * which requests pass through unrewritten. Getui messages arrive through a started
 * GetuiIntentService that the test runs by hand. Xiaomi and Vivo messages need the main looper
 * idled, and Huawei and Oppo clicks arrive through agent activities built from the started intent.
 */
package com.youzan.mobile.push

import android.os.Looper
import com.coloros.mcssdk.PushManager as OppoPushManager
import com.huawei.hms.push.HmsMessaging
import com.igexin.sdk.PushManager
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import com.youzan.mobile.push.agent.HuaweiPushAgentActivity
import com.youzan.mobile.push.agent.OppoPushAgentActivity
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.VivoPushConnection
import com.youzan.mobile.push.connection.XiaomiPushConnection
import com.youzan.mobile.push.receiver.GetuiIntentService
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VendorPushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test, so received starts empty each time and holds only
     * what ZanPush relays after setUp registers it.
     */
    private val processor = RecordingProcessor()
    private lateinit var gateway: MockWebServer

    @Before
    fun setUp() {
        // awaitPath reads from this server, so it must be running before any delivery that reports
        // a status.
        gateway = TestGateway.start()
        resetPush(app)
        ZanPush.registerMessageProcessor(processor)
    }

    @After
    fun tearDown() = TestGateway.stop()

    /** Runs the GetuiIntentService start the Getui stand-in asked for. */
    private fun runGetuiIntentService() {
        // Drains the started services until none is left and keeps the last one aimed at
        // GetuiIntentService; if none was started, last throws and the test fails.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == GetuiIntentService::class.java.name }
        // Flags 0 and start id 1 hand the intent to onStartCommand, where the Getui event is
        // processed.
        Robolectric.buildService(GetuiIntentService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun getuiHandsItsClientIdAsTokenAndRelaysMessagesWithStatusReports() {
        // test() subscribes at once, and single() requires exactly one emitted token.
        val token = GetuiPushConnection.open(app, false).test().values().single()
        assertEquals(PushManager.getInstance().getClientid(app), token.deviceToken)

        PushManager.getInstance().deliver(app, "arrived", "{\"uniqueId\":\"m1\"}")
        runGetuiIntentService()
        // An arrival reports status 4 for the message's uniqueId, sent as the form body
        // uid=m1&status=4; the click below reports 5.
        assertEquals("uid=m1&status=4", gateway.awaitPath("record.status").body.readUtf8())
        PushManager.getInstance().deliver(app, "clicked", "{\"uniqueId\":\"m1\"}")
        runGetuiIntentService()
        assertEquals("uid=m1&status=5", gateway.awaitPath("record.status").body.readUtf8())
        PushManager.getInstance().deliver(app, "payload", "hello")
        runGetuiIntentService()
        // Order follows delivery: arrival, click, then the passthrough payload "hello", which
        // carries no uniqueId.
        assertEquals(listOf("arrived getui {\"uniqueId\":\"m1\"}", "clicked getui {\"uniqueId\":\"m1\"}",
            "passthrough getui hello"), processor.received)
    }

    @Test
    fun xiaomiRegistersWithTheManifestKeysAndRelaysMessages() {
        // Passing true for initByNotification shows up as the third field of the expected
        // PushToken.
        val token = XiaomiPushConnection.open(app, true).test().values().single()
        assertEquals(PushToken(MiPushClient.getRegId(app), "xiaomi", true), token)

        MiPushClient.deliver(app, "passthrough", "p1", 0, null)
        MiPushClient.deliver(app, "clicked", "c1", 0, null)
        // Both deliveries are relayed only once the main looper is idled; the order of the list
        // matches the order of delivery.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("passthrough xiaomi p1", "clicked xiaomi c1"), processor.received)
        // Both payloads are plain text without a uniqueId, so the gateway must have recorded no
        // request at all.
        assertEquals("messages without a uniqueId report no status", 0, gateway.requestCount)
    }

    @Test
    fun vivoHandsItsRegIdAsTokenAndRelaysClicks() {
        val token = VivoPushConnection.open(app, false).test().values().single()
        assertEquals(PushClient.getInstance(app).regId, token.deviceToken)

        PushClient.getInstance(app).deliverClick(mapOf("content" to "v1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("clicked vivo v1"), processor.received)
    }

    @Test
    fun huaweiAndOppoClicksAreRelayedByTheirAgentActivities() {
        HmsMessaging.getInstance(app).deliverClick(HuaweiPushAgentActivity::class.java.name, "h1")
        // The click starts the agent activity; building it from nextStartedActivity runs onCreate
        // with that intent, which relays the click.
        val huawei = Robolectric.buildActivity(HuaweiPushAgentActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        OppoPushManager.getInstance().deliverClick(app, OppoPushAgentActivity::class.java.name, "o1")
        val oppo = Robolectric.buildActivity(OppoPushAgentActivity::class.java, shadowOf(app).nextStartedActivity).create().get()

        assertEquals(listOf("clicked huawei h1", "clicked oppo o1"), processor.received)
        // After relaying, each agent activity finishes itself, so neither stays open.
        assertTrue(huawei.isFinishing && oppo.isFinishing)
    }
}
