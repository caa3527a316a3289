/*
 * Uses the base class's ZanAccount setup to check that services hands out one instance per API
 * type, that each API's accountStore is the shared store, and that this store reports logged out
 * after a fresh setup.
 */
package com.youzan.mobile.account

import com.youzan.mobile.account.api.AccountAPI
import com.youzan.mobile.account.api.CaptchaAPI
import com.youzan.mobile.account.api.CountryCodeAPI
import com.youzan.mobile.account.api.NewAccountAPI
import com.youzan.mobile.account.api.PushAPI
import com.youzan.mobile.account.api.SessionApi
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class ZanAccountTest : AccountServerTest() {

    @Test
    fun servicesCreateEachApiOnceOverTheSharedStore() {
        val services = ZanAccount.services()
        for (type in listOf(AccountAPI::class.java, CaptchaAPI::class.java, CountryCodeAPI::class.java,
                NewAccountAPI::class.java, PushAPI::class.java, SessionApi::class.java)) {
            val api = services.getService(type)
            assertSame(api, services.getService(type))
            assertSame(services.accountStore(), api.accountStore)
        }
        assertFalse(services.accountStore().isLogin)
    }
}
