/*
 * Sets a MIUI version property, then checks that PlatformUtil reports a MIUI and not an EMUI ROM,
 * and that DefaultPlatformAdapter picks Xiaomi first, Getui as backup and initialization by
 * notification for Xiaomi.
 */
package com.youzan.mobile.push.util

import com.youzan.mobile.push.DefaultPlatformAdapter
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.XiaomiPushConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

/**
 * PlatformUtil reads the ROM properties once, when it loads: the own instrumented package gives
 * this test a fresh sandbox, where it loads after the properties are set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.youzan.mobile.push.util"])
class PlatformUtilTest {
    @Test
    fun aMiuiRomIsDetectedAndGetsTheXiaomiChannelFirst() {
        // The override must happen before PlatformUtil is first used in this test's sandbox.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V125")
        val app = RuntimeEnvironment.getApplication()
        assertTrue(PlatformUtil.isMIUI())
        // The version name comes back lower-cased: "V125" becomes "v125".
        assertEquals("v125", PlatformUtil.getMIUIVersion())
        assertFalse(PlatformUtil.isEMUI())
        val adapter = DefaultPlatformAdapter()
        assertEquals(XiaomiPushConnection, adapter.firstConnection(app))
        // Given Xiaomi as the first connection, the backup is Getui.
        assertEquals(GetuiPushConnection, adapter.backupConnection(app, XiaomiPushConnection))
        assertTrue(adapter.initByNotificationWay(app, XiaomiPushConnection))
    }
}
