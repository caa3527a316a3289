/*
 * Drives each NewAccountAPI login, registration, reset and verification call against replies
 * queued on the test server. Each test checks the path and form fields the call posted, and
 * whether the tokens of the reply reached the store. Logins and registration save the access token
 * and session id, a password reset saves neither, and non-zero codes surface as typed exceptions
 * carrying the server code. The last two tests call the argument builders directly, with no
 * request.
 */
package com.youzan.mobile.account.api

import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.error.ChangePasswordErrorException
import com.youzan.mobile.account.error.LoginErrorException
import com.youzan.mobile.account.error.VerifyErrorException
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NewAccountAPITest : AccountServerTest() {
    private val api get() = ZanAccount.services().getService(NewAccountAPI::class.java)
    /**
     * A successful reply in the shape the login calls read: code 0, a session id and the carmen
     * token pair, of which assertLoggedIn checks the token and session id.
     */
    private val login = """{"code":0,"data":{"sessionId":"s","carmen":{"accessToken":"a","expiresIn":7200,"refreshToken":"r"}}}"""

    /**
     * Takes the next recorded request, checks it went to the given path under /native-app/, and
     * returns its form fields, so requests must be taken in the order they were sent.
     */
    private fun sent(path: String): Map<String, String> {
        val request: RecordedRequest = server.takeRequest()
        assertEquals("/native-app/$path", request.path)
        return request.fields()
    }

    private fun assertLoggedIn() {
        assertEquals("a", store.token())
        assertEquals("s", store.sessionId())
    }

    @Test
    fun smsLoginOrRegisterSavesTheTokens() {
        reply(login)
        api.loginAndRegisterBySms(Form()).await()
        assertLoggedIn()
        val fields = sent("api/login-register/native/sms-login.json")
        assertEquals("1234", fields["smsCaptcha"])
        // The form's session id, host-session, is posted as sessionId.
        assertEquals("host-session", fields["sessionId"])
    }

    @Test
    fun smsLoginSavesTheTokensAndAFailedOneNone() {
        reply("""{"code":1001,"msg":"wrong code"}""")
        // A non-zero code fails the call with LoginErrorException holding that code, and nothing
        // is saved.
        val error = api.loginBySms(Form()).awaitError() as LoginErrorException
        assertEquals(1001, error.code)
        assertFalse(store.isLogin)
        reply(login)
        api.loginBySms(Form()).await()
        assertLoggedIn()
        // The failed attempt is the first request taken; the successful one follows it.
        sent("api/login/native/sms-login.json")
        val request = server.takeRequest()
        assertEquals("1", request.fields()["fromSource"])
        // The User-Agent is replaced by the device's one plus the app's package and version.
        assertTrue(request.getHeader("User-Agent").endsWith(" com.youzan.i18n.shop/1.7.0"))
    }

    @Test
    fun tencentLoginSavesTheTokens() {
        reply(login)
        api.loginByTencent(1, "app", "cmcc", "auth").await()
        assertLoggedIn()
        val fields = sent("api/login/native/tencent-login.json")
        assertEquals("auth", fields["authCode"])
        // The Tencent login posts no mobile field.
        assertFalse(fields.containsKey("mobile"))
    }

    @Test
    fun thirdPartyLoginSavesTheTokensOfTheUserSession() {
        // Here the session id sits under userSession rather than directly in data, and the reply
        // still logs in.
        reply("""{"code":0,"data":{"userSession":{"sessionId":"s"},"carmen":{"accessToken":"a"}}}""")
        api.loginByThird(Form()).await()
        assertLoggedIn()
        // Fields of the third-party user go as bracketed keys such as thirdUser[openid].
        assertEquals("o1", sent("api/third/wechat/native/login.json")["thirdUser[openid]"])
    }

    @Test
    fun passwordResetBySmsSendsThePasswordAndSavesNothing() {
        reply("""{"code":0}""")
        api.reWriteBySms(Form(password = "abc123")).await()
        assertFalse(store.isLogin)
        val fields = sent("api/rewrite/native/rewrite-password.json")
        // The password abc123 has letters and digits and six characters, so it is posted as level
        // 1 and length 6, matching getPasswordLevel below.
        assertEquals("1", fields["passwordLevel"])
        assertEquals("6", fields["passwordLength"])
        assertEquals("abc123", fields["password"])
        reply("""{"code":7,"msg":"expired"}""")
        // A failed reset surfaces as ChangePasswordErrorException with the server code.
        assertEquals(7, (api.reWriteBySms(Form()).awaitError() as ChangePasswordErrorException).code)
    }

    @Test
    fun registerBySmsSavesTheTokens() {
        reply(login)
        api.registerBySms(Form()).await()
        assertLoggedIn()
        assertEquals("Secret123", sent("api/register/native/register.json")["password"])
    }

    @Test
    fun securityCertPassesAFailedResultOn() {
        reply("""{"code":3,"msg":"no cert"}""")
        // securityCert does not fail on a non-zero code: the result arrives as a value whose code
        // the caller checks.
        assertEquals(3, api.securityCert("u1").await().single().code)
        assertEquals("u1", sent("api/auth/security/native/cert.json")["userId"])
    }

    @Test
    fun smsVerificationFailsOnAFailedResult() {
        reply("""{"code":0}""")
        // verifyBySms emits the result on code 0 but errors with VerifyErrorException otherwise.
        assertTrue(api.verifyBySms(Form()).await().single().ok())
        reply("""{"code":9,"msg":"wrong code"}""")
        assertEquals(9, (api.verifyBySms(Form()).awaitError() as VerifyErrorException).code)
    }

    @Test
    fun baseArgumentsCarryTheFormSceneAndClient() {
        // getBaseArgument builds the shared fields without a request, with nested values under
        // bracketed keys.
        val arguments = api.getBaseArgument(Form())
        assertEquals("+86", arguments["countryCode"])
        assertEquals("13800000000", arguments["mobile"])
        assertEquals("1", arguments["scene[deviceType]"])
        assertEquals("0.0", arguments["scene[geoLatitude]"])
        // ZanSecurity decodes no secret here: the client id goes as it answers.
        assertEquals("", arguments["carmenClient[clientId]"])
        // A country code given in the Form replaces the default +86.
        assertEquals("+1", api.getBaseArgument(Form(countryCode = "+1"))["countryCode"])
    }

    @Test
    fun passwordLevelCountsCharacterKinds() {
        // One value less than the number of character kinds: empty gives -1, letters only 0,
        // letters and digits 1, and adding a symbol 2.
        assertEquals(listOf(-1, 0, 1, 2), listOf("", "abc", "abc123", "a1!").map { api.getPasswordLevel(it) })
    }
}
