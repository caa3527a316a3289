/*
 * Checks how the session id call treats the stored id by its age. At one hour old it is returned
 * with no request. At thirteen hours it is returned while a refresh runs behind it. Past a day the
 * old id is emitted as invalid, followed by a freshly fetched one that is also saved.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.ZanAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class SessionApiTest : AccountServerTest() {
    private val api get() = ZanAccount.services().getService(SessionApi::class.java)

    /**
     * Saves old and backdates its save time in the store's preferences, so 25 hours sets it
     * 90,000,000 ms in the past.
     */
    private fun storedHoursAgo(hours: Int) {
        store.saveSessionId("old")
        app.getSharedPreferences("ZanAccountStore", 0).edit()
            .putLong("session_id_save_time", System.currentTimeMillis() - hours * 3_600_000L).commit()
    }

    @Test
    fun storedSessionIdIsUsedThenRefreshedWhenADayOld() {
        storedHoursAgo(1)
        assertEquals("old", api.sessionId.await().single().sessionID)
        assertEquals(0, server.requestCount)

        storedHoursAgo(25)
        reply("""{"code":0,"data":{"session_id":"new"}}""")
        // Past a day two values come out: the old id marked invalid, then the fetched one marked
        // valid.
        assertEquals(listOf(false to "old", true to "new"), api.sessionId.await().map { it.valid to it.sessionID })
        assertEquals("new", store.sessionId())
    }

    @Test
    fun halfDayOldSessionIdIsRefreshedBehindTheStoredOne() {
        storedHoursAgo(13)
        reply("""{"code":0,"data":{"session_id":"new"}}""")
        assertEquals("old", api.sessionId.await().single().sessionID)
        // The refresh posts the old id, and the call has already returned, so the test idles until
        // the new id is saved.
        assertEquals("old", server.takeRequest(10, TimeUnit.SECONDS)!!.fields()["session_id"])
        idleUntil { store.sessionId() == "new" }
    }
}
