/*
 * Runs CoreIMManager against a FakeImServer on loopback under Robolectric. Before each test,
 * resetIm clears process-wide IM state and signs an account in; after it, stopIM runs and the
 * server closes. The startUp helper starts the manager, then pumps the main looper until the core
 * client is authenticated, so later steps see a live session. The tests cover the auth request the
 * manager sends, a refused auth, and a store switch that opens a second connection before a logout
 * goes through TestGateway.
 */
package com.youzan.mobile.zanim

import com.youzan.mobile.push.TestGateway
import com.youzan.mobile.push.awaitPath
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreIMManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = FakeImServer()

    @Before
    fun setUp() = resetIm(app)

    @After
    fun tearDown() {
        CoreIMManager.stopIM()
        server.close()
    }

    private fun startUp() {
        CoreIMManager.startUp(app, "eventPush", true, "127.0.0.1", server.port)
        idleUntil { CoreIMManager.getApi()?.coreClient?.isAuthenticated == true }
    }

    @Test
    fun startUpConnectsAndAuthenticatesWithTheAccountToken() {
        startUp()
        // Waits for the auth request (reqType 7), whose token is the one resetIm saved in the
        // account store.
        val auth = server.awaitRequest(7)
        assertEquals("eventPush", auth.get("requestChannel").asString)
        assertEquals("{\"endpoint\":\"android\",\"token\":\"account-token\"}", auth.get("body").asString)
        assertEquals(3, CoreIMManager.getApi()!!.connectObservable.blockingFirst())
    }

    @Test
    fun aRefusedAuthLeavesTheSessionUnauthenticated() {
        server.authStatus = 1
        CoreIMManager.startUp(app, "eventPush", true, "127.0.0.1", server.port)
        // Subscribing before waiting records the failure state even though it is emitted later.
        val states = CoreIMManager.getApi()!!.connectObservable.test()
        server.awaitRequest(7)
        idleUntil { states.values().contains(State.IM_AUTH_FAILED) }
        assertTrue(!CoreIMManager.getApi()!!.coreClient.isAuthenticated)
    }

    @Test
    fun switchStoreReconnectsAndLogoutCallsTheGateway() {
        val gateway = TestGateway.start()
        startUp()
        CoreIMManager.onSwitchStore()
        // Robolectric reports an unbind as a lost service, so the new session may come through the
        // 3 s reconnect: the clock moves on while waiting.
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Two connections: the first from startUp, the second after the store switch.
            server.connections == 2 && CoreIMManager.getApi()!!.coreClient.isAuthenticated
        }

        val result = CoreIMManager.logout().test()
        gateway.awaitPath("youzan.message.app/1.0.0/logout")
        idleUntil { result.valueCount() == 1 }
        result.assertValue("ok")
        assertTrue(!CoreIMManager.getApi()!!.coreClient.isConnected)
        TestGateway.stop()
    }
}
