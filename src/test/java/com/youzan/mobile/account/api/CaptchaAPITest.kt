/*
 * Checks the captcha calls against replies queued on the test server. A fetch makes two requests:
 * the first is answered with the server time in milliseconds. The second carries an SMS token that
 * CryptoUtil.smsToken builds from the phone, the business type and that time. Sign-up takes the
 * same two-request path.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.CryptoUtil
import com.youzan.mobile.account.ZanAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CaptchaAPITest : AccountServerTest() {
    private val api get() = ZanAccount.services().getService(CaptchaAPI::class.java)

    @Test
    fun smsCodeIsRequestedWithATokenOfTheServerTime() {
        reply("""{"response":{"stamp_millisecond":1700000000000}}""")
        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.fetchCaptcha("138", CaptchaAPI.BIZ_UIC_LOGIN_WITHOUT_PASSWORD).await().single())
        // The first request only fetches the server time, so its fields are not checked.
        server.takeRequest()
        val fields = server.takeRequest().fields()
        // The token must be built from the exact stamp of the first reply, 1700000000000, not from
        // the device clock.
        assertEquals(CryptoUtil.smsToken("138", CaptchaAPI.BIZ_UIC_LOGIN_WITHOUT_PASSWORD, 1700000000000), fields["sms_token"])
        // A first send goes out with send_times 0.
        assertEquals("0", fields["send_times"])

        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.verifyCaptcha("138", "1234", CaptchaAPI.BIZ_REGISTER).await().single())
        assertEquals("1234", server.takeRequest().fields()["sms_code"])
    }

    @Test
    fun signUpCaptchaSendsTheCode() {
        reply("""{"response":{"stamp_millisecond":1}}""")
        reply("""{"response":{"is_success":true}}""")
        api.signUpCaptcha("138")
        // The sign-up call is not awaited, so the test idles until the server has seen both
        // requests before taking them.
        idleUntil { server.requestCount == 2 }
        server.takeRequest()
        assertEquals(CaptchaAPI.BIZ_REGISTER, server.takeRequest().fields()["biz"])
    }
}
