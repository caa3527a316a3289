/*
 * Drives AccountAPI against replies queued on the base class's mock server, checking what each
 * call emits or fails with, the path or form fields it sends, and for sign-in what lands in the
 * account store. Validation failures are expected before any request, so they need no queued
 * reply.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.R
import com.youzan.mobile.account.ZanAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountAPITest : AccountServerTest() {
    /**
     * Looked up on each access, so it always comes from the ZanAccount built for the current test.
     */
    private val api get() = ZanAccount.services().getService(AccountAPI::class.java)

    @Test
    fun accountInfoEmitsTheAccount() {
        reply("""{"response":{"account":{"nickname":"Ann","mobile":"138"}}}""")
        assertEquals("Ann", api.accountInfo().await().single().nickname)
        assertTrue(server.takeRequest().path.startsWith("/gw/oauthentry/kdtpartner.account.info/1.0.0/get"))
    }

    @Test
    fun changePasswordChecksTheRulesThenSendsBothPasswords() {
        val rules = listOf(
            Triple("", "New12345", R.string.zanaccount_old_password_required),
            Triple("Old12345", "New123", R.string.zanaccount_new_password_length_invalid),
            Triple("Old12345", "Old12345", R.string.zanaccount_password_cannot_repeat),
            Triple("Old12345", "newpassword", R.string.zanaccount_password_format_invalid))
        // Each triple hits one rule: empty old password, new one too short, new equal to old, new
        // of a single kind; the error message must be the matching string resource.
        for ((old, new, message) in rules) {
            assertEquals(app.getString(message), api.changePassword(old, new, new).awaitError().message)
        }
        assertEquals(app.getString(R.string.zanaccount_password_confirm_invalid),
            api.changePassword("Old12345", "New12345", "New12346").awaitError().message)
        // Had any rejected call reached the server, this count would be above zero, and no reply
        // was queued for one.
        assertEquals(0, server.requestCount)

        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.changePassword("Old12345", "New12345", "New12345").await().single())
        // ZanSecurity holds no AES key here, so the passwords go as given.
        val fields = server.takeRequest().fields()
        assertEquals("Old12345", fields["old_password"])
        assertEquals("New12345", fields["new_password"])
    }

    @Test
    fun accessTokenWhenLoggedOutComesFromSso() {
        reply("""{"code":0,"data":{"access_token":"t1"}}""")
        assertEquals("t1", api.fetchAccessTokenWhenUnLogin().await().single().accessToken)
        assertTrue(server.takeRequest().path.startsWith("/sso/token/init"))
        reply("""{"code":5,"msg":"client unknown"}""")
        // A nonzero code fails the call, with msg as the error message.
        assertEquals("client unknown", api.fetchAccessTokenWhenUnLogin().awaitError().message)
    }

    @Test
    fun signInSavesTheTokens() {
        reply("""{"code":0,"data":{"access_token":"a","refresh_token":"r","expires_in":7200,"session_id":"s"}}""")
        api.signIn("ann", "Secret123", null).await()
        assertTrue(store.isLogin)
        assertEquals("a", store.token())
        assertEquals("s", store.sessionId())
        val fields = server.takeRequest().fields()
        assertEquals("password", fields["grant_type"])
        assertEquals("1", fields["device_type"])
        // A null country code leaves the field out of the form instead of sending it empty.
        assertFalse(fields.containsKey("country_code"))
    }

    @Test
    fun signInByCaptchaSavesTheTokens() {
        reply("""{"code":0,"data":{"access_token":"c","session_id":"s2"}}""")
        api.signInByCaptcha("138", "6543", "+1").await()
        assertEquals("c", store.token())
        val fields = server.takeRequest().fields()
        assertEquals("6543", fields["smsCaptcha"])
        assertEquals("+1", fields["countryCode"])
    }

    @Test
    fun signUpEmitsTheAdminId() {
        // abcdefgh holds one kind of character, so signUp fails before any request, with the
        // new-password format message.
        assertEquals(app.getString(R.string.zanaccount_new_password_format_invalid),
            api.signUp("138", "abcdefgh", "Ann", null, 1).awaitError().message)
        reply("""{"response":{"admin_id":42}}""")
        assertEquals(42L, api.signUp("138", "abcd1234", "Ann", "+1", 2).await().single())
        val request = server.takeRequest()
        assertTrue(request.path.startsWith("/gw/entry/kdtpartner.account.reg/1.0.0/post"))
        // The last signUp argument is sent as the source field.
        assertEquals("2", request.fields()["source"])
    }

    @Test
    fun uniqueAccessTokenReportsSuccess() {
        reply("""{"response":{"is_success":true}}""")
        assertTrue(api.uniqueAccessToken().await().single())
    }
}
