/*
 * Runs the push plugin inside a FlutterHost under Robolectric, with the push service's requests
 * sent to a local TestGateway, and checks both method replies and messages on the push event
 * channel. The call helper invokes a method, lets the host settle, and returns the newest reply
 * recorded for that method. Event-channel messages are recorded with the prefix held in events.
 * One test covers the channel methods on a host opened from a push; the other covers the consent
 * gate and how received and clicked pushes are handled.
 */
package com.midelio.i18n_push_plugin

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.youzan.i18n.shop.AllValueApplication
import com.youzan.i18n.shop.FlutterHost
import com.youzan.mobile.push.TestGateway
import com.youzan.mobile.push.ZanPush
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = AllValueApplication::class)
class I18nPushPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val message = "{\"title\":\"Order\",\"content\":\"New order\"}"
    /**
     * Every recorded event-channel message starts with the channel name and the word "event",
     * followed by the JSON payload.
     */
    private val events = "com.midelio.plugin.push.event.channel event "

    // The push service's requests go to a local gateway (its client is built once, with the gateway's rewrite).
    @Before
    fun setUp() {
        TestGateway.start()
    }

    @After
    fun tearDown() = TestGateway.stop()

    private fun FlutterHost.call(method: String, arguments: Any? = null): String {
        invoke(I18nPushPlugin.METHOD_CHANNEL_NAME, method, arguments)
        // Settling first lets replies posted from other work reach received before it is searched;
        // last then picks the newest reply for this method, and throws if none arrived.
        settle { }
        return received.last { it.startsWith("i18n_push_plugin $method") }.substringAfter(" -> ")
    }

    /**
     * init creates the Android notification channel from these id, name and description values,
     * which the first test reads back through NotificationManager.
     */
    private fun FlutterHost.init() = call("init", mapOf("channelId" to "orders", "channelName" to "Orders", "channelDesc" to "Order news"))

    @Test
    fun pushChannelMethodsAndTheirEvents() {
        // Opened from a push: the message is kept for getMessage.
        val host = FlutterHost.launch(Bundle().apply { putString("EXTRA_KEY_PUSH_CONTENT", message) })
        host.listen("com.midelio.plugin.push.event.channel", "dart")
        assertEquals("{\"code\":200}", host.init())
        assertEquals("Orders", notifications.getNotificationChannel("orders").name)
        assertEquals("{\"code\":200,\"data\":\"{\\\"title\\\":\\\"Order\\\",\\\"content\\\":\\\"New order\\\"}\"}", host.call("getMessage"))
        assertEquals("{\"code\":200}", host.call("clearMessage"))
        assertEquals("{\"code\":200}", host.call("getMessage"))
        // getDeviceToken answers at once and also sends a DeviceTokenEvent on the event channel,
        // which becomes the newest recorded entry.
        assertEquals("{\"code\":200}", host.call("getDeviceToken"))
        assertEquals(events + "{\"event\":\"DeviceTokenEvent\"}", host.received.last())
        assertEquals("{\"code\":200}", host.call("localMessage", mapOf("message" to "hi")))
        // localMessage posts a notification whose text is the message argument.
        assertEquals("hi", shadowOf(notifications).allNotifications[0].extras.getString("android.text"))
        assertEquals("notImplemented", host.call("unknown"))

        // A later tap on a push reaches Dart as an event.
        host.main.newIntent(Intent().putExtra("EXTRA_KEY_PUSH_CONTENT", message))
        host.settle { }
        assertEquals(events + "{\"event\":\"TapMessageEvent\",\"data\":\"{\\\"title\\\":\\\"Order\\\",\\\"content\\\":\\\"New order\\\"}\"}",
            host.received.last())
    }

    @Test
    fun pushMessagesAfterConsentReachDartAndOpenTheApp() {
        // messageProcessorDelegate is a static field, so it is cleared first; otherwise a
        // processor set by an earlier test would hide whether this test's init registered one.
        ZanPush.messageProcessorDelegate = null
        val host = FlutterHost.launch(null)
        host.listen("com.midelio.plugin.push.event.channel", "dart")
        host.init()
        // Before consent nothing is registered with the push service.
        assertEquals(null, ZanPush.messageProcessorDelegate)
        // Storing "1" under this Flutter shared-preferences key marks consent, so the second init
        // registers the message processor.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putString("flutter.com.i18n.auth.privacy.auth.status", "1").commit()
        host.init()
        val processor = ZanPush.messageProcessorDelegate!!

        // A pass-through message both posts a notification titled from the message's title field
        // and forwards the content to Dart as a MessageArrives event.
        processor.onReceivePassThroughMessage(app, message, "getui")
        host.settle { }
        assertEquals("Order", shadowOf(notifications).allNotifications[0].extras.getString("android.title"))
        assertEquals(events + "{\"event\":\"MessageArrives\",\"data\":\"{\\\"title\\\":\\\"Order\\\",\\\"content\\\":\\\"New order\\\"}\"}",
            host.received.last())
        processor.onNotificationMessageClicked(app, message, "getui")
        // Idling the main looper runs any posted work, so the launch triggered by the click is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(message, launch.getStringExtra("EXTRA_KEY_PUSH_CONTENT"))
        // The app is started from the application context, and Android requires such a start to
        // carry FLAG_ACTIVITY_NEW_TASK; the content travels in the same extra the launch path
        // reads.
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
