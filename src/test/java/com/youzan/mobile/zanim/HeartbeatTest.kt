/*
 * Counts the calls Heartbeat makes on its HeartbeatDial: five runs without any pong only ping.
 */
package com.youzan.mobile.zanim

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    @Test
    fun theSixthBeatWithoutPongBreaksTheConnectionDown() {
        var pings = 0
        var breakDowns = 0
        val heartbeat = Heartbeat(object : HeartbeatDial {
            override fun ping() { pings++ }
            override fun breakDown() { breakDowns++ }
        })
        repeat(5) { heartbeat.run() }
        assertEquals(0, breakDowns)
        heartbeat.run()
        // Still five pings: the sixth run breaks the connection down instead of pinging.
        assertEquals(5, pings)
        assertEquals(1, breakDowns)
    }
}
