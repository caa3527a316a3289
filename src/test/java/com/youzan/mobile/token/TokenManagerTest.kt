/*
 * Tests the token manager against a local MockWebServer. ssoReply uses reflection to clear static
 * fields holding the cached HTTP client and Retrofit instance. It then adds an interceptor that
 * rewrites each request's scheme, host and port to the server, so the SSO fetch reaches it.
 * Replies are delayed 300 ms so that callers can subscribe before the answer. The tests cover
 * caching of the logged-out token, switching to the account token after init, late subscribers,
 * and error messages from replies without data.
 */
package com.youzan.mobile.token

import android.os.Looper
import com.youzan.mobile.remote.ZanRemote
import com.youzan.mobile.token.model.TokenModel
import com.youzan.mobile.token.service.SsoRetrofitFactory
import com.youzan.mobile.token.service.SsoTokenFetcher
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {

    /**
     * Started on loopback with a free port when the test instance is constructed, so it is running
     * before each test body.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun tearDown() = server.shutdown()

    /** The SSO host of the code, sent to the local server; the reply waits until the caller subscribed. */
    private fun ssoReply(body: String) {
        // These static caches are cleared so the client the SSO call builds carries the
        // interceptor added below.
        ZanRemote::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.set(null, null)
        SsoRetrofitFactory::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        val port = server.port
        ZanRemote.setHttpClientBuilder(ZanRemote.getHttpClientBuilder().addInterceptor(Interceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }))
        // The 300 ms body delay keeps the reply pending while callers subscribe.
        server.enqueue(MockResponse().setBody(body).setBodyDelay(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun loggedOutUsesCachedSsoTokenAndLoggedInUsesTheAccountToken() {
        // Clearing the account fetcher makes TokenManager take the logged-out path.
        TokenManager::class.java.getDeclaredField("accountTokenFetcher").apply { isAccessible = true }.set(null, null)
        ssoReply("{\"code\":0,\"data\":{\"access_token\":\"sso\"}}")
        assertEquals("sso", TokenManager.getTokenForAsyncThread().blockingFirst().accessToken)
        // Two calls but one request: the second token is served from the cache, as requestCount 1
        // confirms.
        assertEquals("sso", TokenManager.getTokenForAsyncThread().blockingFirst().accessToken)
        val request = server.takeRequest()
        assertEquals("/sso/open/initToken", request.path)
        assertEquals(1, server.requestCount)

        TokenManager.init(object : IAccountTokenFetcher {
            override fun getToken() = TokenModel("login")
        })
        val observer = TokenManager.getToken().test()
        // Drains the main looper and sleeps 10 ms until a value arrives, for up to 500 rounds
        // (about 5 s).
        repeat(500) { if (observer.valueCount() == 0) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        observer.assertValue(TokenModel("login"))
        assertEquals("login", TokenManager.getLoginToken()!!.accessToken)
    }

    @Test
    fun aCallerSubscribingAfterTheReplyStillGetsTheToken() {
        ssoReply("{\"code\":0,\"data\":{\"access_token\":\"sso\"}}")
        val fetcher = SsoTokenFetcher()
        // late is created here but subscribed only after the second fetch has finished. It is
        // still expected to emit the same token.
        val late = fetcher.fetchAccessTokenWhenUnLogin(false)
        assertEquals("sso", fetcher.fetchAccessTokenWhenUnLogin(false).blockingFirst().accessToken)
        assertEquals("sso", late.test().awaitDone(5, TimeUnit.SECONDS).values().single().accessToken)
    }

    @Test
    fun ssoReplyWithoutDataFailsWithTheServerMessage() {
        // A reply with code 401 and no data makes the stream fail, with msg as the exception
        // message.
        ssoReply("{\"code\":401,\"msg\":\"denied\"}")
        val error = SsoTokenFetcher().fetchAccessTokenWhenUnLogin(false).test().awaitDone(5, TimeUnit.SECONDS).errors().single()
        assertEquals("denied", error.message)
    }
}
