/*
 * Uses an authenticated "wsc" session from ImSessionTest for three checks: server pushes reach
 * pushObservable, a reqType 9 push ends the session without a reconnect, and a dropped socket is
 * reconnected and authenticated again.
 */
package com.youzan.mobile.zanim

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZanIMTest : ImSessionTest("wsc") {

    @Test
    fun authenticatedClientReceivesServerPushesUntilKickedOff() {
        val states = im.connectObservable.test()
        val pushes = im.pushObservable.test()
        assertTrue(im.fromSideC())

        server.push(11, "{\"msg\":\"hi\"}")
        idleUntil { pushes.valueCount() == 1 }
        assertEquals("{\"msg\":\"hi\"}", pushes.values()[0].body)

        server.push(9, "")
        idleUntil { !im.coreClient.isConnected }
        assertEquals(listOf(State.IM_AUTH_OK, State.IM_KICK_OFF, State.IM_DISCONNECTED), states.values())
        // Four seconds of looper time outlast the 3 s reconnect the drop test relies on, so a
        // single connection shows no reconnect followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, server.connections)
    }

    @Test
    fun droppedConnectionIsReconnectedAndReauthenticated() {
        server.dropConnection()
        idleUntil { !im.coreClient.isConnected }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { server.connections == 2 && im.coreClient.isAuthenticated }
        // One auth from authenticatedIm and one after reconnecting.
        assertEquals(2, server.requests.count { it.get("reqType").asInt == 7 })
    }
}
