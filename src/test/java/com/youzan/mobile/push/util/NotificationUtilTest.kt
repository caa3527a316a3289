/*
 * Checks NotificationUtil's per-channel and app-wide notification queries against Robolectric's
 * NotificationManager, then checks that jumping to settings starts the app notification settings
 * screen for this package.
 */
package com.youzan.mobile.push.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun reportsTheAppAndChannelSettingsAndOpensTheSettingsPage() {
        manager.createNotificationChannel(NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE))
        manager.createNotificationChannel(NotificationChannel("loud", "loud", NotificationManager.IMPORTANCE_HIGH))
        // A channel created with IMPORTANCE_NONE reads as disabled, while IMPORTANCE_HIGH reads as
        // having sound.
        assertFalse(NotificationUtil.getNotificationChannelEnable(app, "muted"))
        assertTrue(NotificationUtil.getNotificationChannelVoiceEnable(app, "loud"))
        // A channel id that was never created reads as enabled.
        assertTrue(NotificationUtil.getNotificationChannelEnable(app, "unknown"))

        // With notifications turned off for the whole app, isNotificationEnabled is false whatever
        // the channels say.
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(NotificationUtil.isNotificationEnabled(app))

        NotificationUtil.jumpToSettingPage(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.action)
        // The package name travels in the APP_PACKAGE extra, so the screen opens for this app.
        assertEquals(app.packageName, intent.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }
}
