/*
 * Uses an authenticated "eventPush" session for two checks. registerByType sends a reqType 101
 * binding request on that channel and emits only the content of pushes whose event_type matches. A
 * bind API built by ApiFactory fails with a MessageException carrying the non-zero status the
 * server answered.
 */
package com.youzan.mobile.zanim.eventpush

import com.google.gson.Gson
import com.youzan.mobile.zanim.ImSessionTest
import com.youzan.mobile.zanim.MessageException
import com.youzan.mobile.zanim.api.ApiFactory
import com.youzan.mobile.zanim.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMEventPushTest : ImSessionTest("eventPush") {

    @Test
    fun registeredTypeIsBoundAndReceivesOnlyItsEvents() {
        val contents = IMEventPush.registerByType("mobile_broadcast", "config_center_pull").test()
        val bind = server.awaitRequest(101)
        assertEquals("eventPush", bind.get("requestChannel").asString)
        assertTrue(bind.get("body").asString.contains("\"biz_type\":\"mobile_broadcast\""))

        server.push(100, "{\"event_id\":\"e\",\"biz_type\":\"mobile_broadcast\",\"event_type\":\"other\",\"content\":\"0\"}")
        // Only this push matches config_center_pull, so the stream holds "1" and not "0".
        server.push(100, "{\"event_id\":\"e\",\"biz_type\":\"mobile_broadcast\",\"event_type\":\"config_center_pull\",\"content\":\"1\"}")
        idleUntil { contents.valueCount() == 1 }
        contents.assertValue("1")
    }

    @Test
    fun failedSocketRequestReportsTheServerStatus() {
        // The fake server answers reqType 101 with this status and an empty body.
        server.bindStatus = 2001
        val api = ApiFactory(im.coreClient, Gson()).create(EventPushBindApi::class.java)
        assertTrue(api.toString().isNotEmpty())
        val result = api.bindPush(EVENT_PUSH_CHANNEL, "{\"biz_type\":\"x\"}").test()
        idleUntil { result.errorCount() == 1 }
        assertEquals(2001, (result.errors()[0] as MessageException).code)
    }
}
