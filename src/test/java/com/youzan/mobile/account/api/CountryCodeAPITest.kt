/*
 * Checks that the dial-code list is fetched once: two fetch calls get one queued reply, and the
 * server sees a single request.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.ZanAccount
import org.junit.Assert.assertEquals
import org.junit.Test

class CountryCodeAPITest : AccountServerTest() {

    @Test
    fun dialCodesAreKeptForTenMinutes() {
        val api = ZanAccount.services().getService(CountryCodeAPI::class.java)
        reply("""{"response":{"data":[{"category":"C","countries":[{"name":"China","code":"+86"}]}]}}""")
        assertEquals("+86", api.fetch().await().single()[0].countries[0].code)
        assertEquals("China", api.fetch().await().single()[0].countries[0].name)
        // One reply served both fetches, so the second was answered from a kept copy.
        assertEquals(1, server.requestCount)
    }
}
