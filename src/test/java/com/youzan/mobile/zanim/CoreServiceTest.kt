/*
 * Builds a CoreService with Robolectric and drives it only through Messengers, with a client
 * Messenger on the main looper recording each reply. The numbered messages register that client,
 * pass the HOST and PORT of a FakeImServer, send a request line, and end with an empty bundle. The
 * test checks the CONNECTION_STATE reported after connecting and after the last message, and that
 * the server's answer comes back as a what 2 line.
 */
package com.youzan.mobile.zanim

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreServiceTest {
    private val server = FakeImServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun serviceConnectsSendsAndRelaysLinesToItsClients() {
        val received = mutableListOf<Bundle>()
        val client = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Copies the bundle and stores msg.what in it, since a Message is recycled after
                // dispatch; the assertions then filter by it.
                received.add(Bundle(msg.data).apply { putInt("what", msg.what) })
            }
        })
        val service = Messenger(Robolectric.buildService(CoreService::class.java).create().get().onBind(Intent()))
        fun send(what: Int, data: Bundle) = service.send(Message.obtain().also { it.what = what; it.data = data })

        send(5, Bundle().apply { putParcelable("DATA", client) })
        send(2, Bundle().apply { putString("HOST", "127.0.0.1"); putInt("PORT", server.port) })
        idleUntil { received.any { it.getInt("what") == 1 && it.getInt("CONNECTION_STATE") == 1 } }

        send(4, Bundle().apply { putString("DATA", "{\"version\":8,\"reqType\":1,\"reqId\":\"r1\"}") })
        assertEquals("r1", server.awaitRequest(1).get("reqId").asString)
        idleUntil { received.any { it.getInt("what") == 2 && it.getString("DATA")!!.contains("\"reqId\":\"r1\"") } }

        send(3, Bundle())
        idleUntil { received.any { it.getInt("what") == 1 && it.getInt("CONNECTION_STATE") == 2 } }
    }
}
