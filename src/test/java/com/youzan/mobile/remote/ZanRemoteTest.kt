/*
 * Tests the remote layer against a local MockWebServer: gateway signing in plain Retrofit, Bifrost
 * data unwrapping and error exceptions, Carmen token and error checks through the RxJava 1 and 2
 * transformers, context-free error checkers, the Rx bridges and the activity hook. setUp clears
 * the cached httpClient and Bifrost retrofit so each test builds them from the current init,
 * rewrites every shared-client request to the server and collects LOGIN broadcasts. Responses are
 * enqueued in call order, and awaitOnMain idles the main looper until a result arrives.
 */
package com.youzan.mobile.remote

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.youzan.mobile.ZanRemoteAppLifecycle
import com.youzan.mobile.remote.bifrost.BifrostBackendException
import com.youzan.mobile.remote.bifrost.BifrostServiceFactory
import com.youzan.mobile.remote.exception.BifrostGatewayException
import com.youzan.mobile.remote.response.BaseResponse
import com.youzan.mobile.remote.response.ErrorResponseException
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer
import com.youzan.mobile.token.IAccountTokenFetcher
import com.youzan.mobile.token.TokenManager
import com.youzan.mobile.token.model.TokenModel
import io.reactivex.observers.TestObserver
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import rx.observers.TestSubscriber
import java.net.InetAddress

/**
 * Response type for the Carmen tests: value holds the payload, and the errorResponse inherited
 * from BaseResponse carries errors.
 */
class Sample : BaseResponse() {
    var value: String? = null
}

data class User(val name: String)

interface Api {
    /**
     * Only this gw/entry call is expected to carry timestamp and sign; the plain call below must
     * not.
     */
    @GET("gw/entry/echo")
    fun signed(@Query("b") b: String): io.reactivex.Observable<Map<String, Any>>

    @GET("plain")
    fun plain(): rx.Observable<Map<String, Any>>

    @GET("user")
    fun user(): io.reactivex.Observable<User>

    @GET("sample")
    fun sample(): rx.Observable<Response<Sample>>

    @GET("sample")
    fun sample2(): io.reactivex.Observable<Response<Sample>>
}

/** Starts a local server, points ZanRemote at it and sends every shared-client call there. */
@RunWith(RobolectricTestRunner::class)
class ZanRemoteTest {

    private val server = MockWebServer()
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val logins = mutableListOf<Intent>()

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Clears the cached client and Bifrost retrofit by reflection so they are built again from
        // this test's init and builder.
        ZanRemote::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.set(null, null)
        BifrostServiceFactory::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        // Bifrost paths resolve under this /api/ base, as the /api/user path asserted later shows.
        ZanRemote.init(app, android.R.drawable.ic_delete, server.url("/api/").toString(), mutableListOf())
        val port = server.port
        // Appends a rewrite to the shared builder so every host and scheme, even https URLs, reach
        // the local server on its port.
        ZanRemote.setHttpClientBuilder(ZanRemote.getHttpClientBuilder().addInterceptor(Interceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }))
        // Collects each LOGIN broadcast so tests can count them and read extra_message.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                logins.add(intent)
            }
        }, IntentFilter("com.qima.account.action.LOGIN"))
    }

    @After
    fun tearDown() {
        server.shutdown()
        // The login token fetcher is process-wide: later tests start logged out.
        TokenManager::class.java.getDeclaredField("accountTokenFetcher").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Polls for up to 10 s, idling the main looper every 10 ms, until one value or error arrives;
     * on timeout it returns anyway and the assertions fail.
     */
    private fun <T> awaitOnMain(observer: TestObserver<T>): TestObserver<T> {
        val end = System.currentTimeMillis() + 10_000
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return observer
    }

    /**
     * Same wait as above for an RxJava 1 TestSubscriber, judged by its onNext and onError events.
     */
    private fun <T> awaitOnMain(subscriber: TestSubscriber<T>): TestSubscriber<T> {
        val end = System.currentTimeMillis() + 10_000
        while (subscriber.onNextEvents.isEmpty() && subscriber.onErrorEvents.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return subscriber
    }

    @Test
    fun sharedClientSignsGatewayCallsOfPlainRetrofit() {
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        // The base host is never contacted: the rewrite sends both calls to the local server.
        val api = ServiceFactory.createRetrofit("https://api.gateway.example/").create(Api::class.java)

        assertEquals(true, api.signed("1").blockingFirst()["ok"])
        assertEquals(true, api.plain().toBlocking().first()["ok"])

        // Requests come back in the order sent: first the signed echo call, then the plain one.
        val signed = server.takeRequest().requestUrl
        assertEquals("1", signed.queryParameter("b"))
        assertNotNull(signed.queryParameter("timestamp"))
        // The sign is 32 lowercase hex characters.
        assertTrue(signed.queryParameter("sign")!!.matches(Regex("[0-9a-f]{32}")))
        assertNull(server.takeRequest().requestUrl.queryParameter("sign"))
    }

    @Test
    fun bifrostUnwrapsDataAndTurnsErrorsIntoExceptions() {
        server.enqueue(MockResponse().setBody("{\"success\":true,\"data\":{\"name\":\"ann\"}}"))
        // A gateway error body with err_code 4201; the third response is a backend failure with
        // code 12.
        server.enqueue(MockResponse().setBody("{\"gw_err_resp\":{\"err_code\":4201,\"err_msg\":\"expired\"}}"))
        server.enqueue(MockResponse().setBody("{\"success\":false,\"code\":12,\"message\":\"bad\"}"))
        val api = BifrostServiceFactory.create(Api::class.java)

        awaitOnMain(api.user().test()).assertValue(User("ann"))
        // The gateway error carries its code and the request it failed on, whose path shows the
        // /api/ base.
        val gateway = awaitOnMain(api.user().test()).errors().single() as BifrostGatewayException
        assertEquals(4201, gateway.errorCode)
        assertEquals("/api/user", gateway.request()!!.url().encodedPath())
        // The gateway error sends exactly one LOGIN broadcast carrying its err_msg.
        assertEquals("expired", logins.single().getStringExtra("extra_message"))
        val backend = awaitOnMain(api.user().test()).errors().single() as BifrostBackendException
        assertEquals(12 to "bad", backend.errorCode to backend.errorMessage)
        // The backend error sends no second broadcast.
        assertEquals(1, logins.size)
    }

    @Test
    fun carmenResponseCheckSendsTokenAndReportsErrors() {
        // Makes "tok" the login token; tearDown clears the fetcher again.
        TokenManager.init(object : IAccountTokenFetcher {
            override fun getToken() = TokenModel("tok")
        })
        CarmenServiceFactory.setBaseUrls(server.url("/gw/entry/").toString(), server.url("/gw/oauthentry/").toString())
        server.enqueue(MockResponse().setBody("{\"value\":\"ok\"}"))
        // error_response code 40010 with sub_data, itself a JSON string holding a device type and
        // time.
        server.enqueue(MockResponse().setBody("{\"error_response\":{\"code\":40010,\"sub_code\":10001,\"msg\":\"kicked\"," +
                "\"sub_data\":\"{\\\"device_type\\\":\\\"iPad\\\",\\\"time\\\":1700000000000}\"}}"))
        server.enqueue(MockResponse().setResponseCode(500))

        val ok = TestSubscriber<Sample>()
        CarmenServiceFactory.createOauthEntry(Api::class.java).sample().compose(RemoteTransformer(app)).subscribe(ok)
        assertEquals("ok", awaitOnMain(ok).onNextEvents.single().value)
        // Calls made through the oauth entry carry the login token as access_token.
        assertEquals("tok", server.takeRequest().requestUrl.queryParameter("access_token"))

        val kicked = CarmenServiceFactory.createEntry(Api::class.java).sample2()
            .compose(com.youzan.mobile.remote.rx2.transformer.RemoteTransformer(app)).test()
        // The 40010 error becomes an ErrorResponseException whose message includes the device type
        // from sub_data; that same message goes out in the one LOGIN broadcast.
        val error = awaitOnMain(kicked).errors().single() as ErrorResponseException
        assertEquals(40010, error.code)
        assertTrue(error.message!!.contains("iPad"))
        assertEquals(error.message, logins.single().getStringExtra("extra_message"))
        // Calls made through the plain entry carry no access_token.
        assertNull(server.takeRequest().requestUrl.queryParameter("access_token"))

        val failed = TestSubscriber<Sample>()
        CarmenServiceFactory.createEntry(Api::class.java).sample().compose(RemoteTransformer(app)).subscribe(failed)
        // An HTTP 500 with no body turns into an ErrorResponseException with code 500.
        assertEquals(500, (awaitOnMain(failed).onErrorEvents.single() as ErrorResponseException).code)
    }

    @Test
    fun errorBodyFailsWithoutAContext() {
        // A successful HTTP response whose body still carries an errorResponse with code 500.
        val body = Sample().apply { errorResponse = BaseResponse.ErrorResponse().apply { code = 500; msg = "bad" } }
        val rx2 = io.reactivex.Observable.just(Response.success(body))
            .compose(com.youzan.mobile.remote.rx2.transformer.ErrorCheckerTransformer<Response<Sample>, Sample>(null)).test()
        assertEquals(500, (rx2.errors().single() as ErrorResponseException).code)
        val rx1 = TestSubscriber<Sample>()
        rx.Observable.just(Response.success(body))
            .compose(com.youzan.mobile.remote.rx.transformer.ErrorCheckerTransformer<Response<Sample>, Sample>(null)).subscribe(rx1)
        assertEquals(500, (rx1.onErrorEvents.single() as ErrorResponseException).code)
    }

    @Test
    fun rxBridgeAndActivityHookPassThrough() {
        // Values pass unchanged both ways: an RxJava 1 Observable to RxJava 2, and an RxJava 2
        // Single to RxJava 1.
        assertEquals(listOf(1, 2), rx.Observable.just(1, 2).toRx2().toList().blockingGet())
        assertEquals("a", io.reactivex.Single.just("a").toRx1().toBlocking().value())

        val resumed = mutableListOf<Activity?>()
        ZanRemote.registerZanRemoteActivityLifeCycle(app, object : ZanRemoteAppLifecycle {
            override fun onActivityResumed(activity: Activity?) {
                resumed.add(activity)
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The hook sees exactly one resume, the one for the activity brought up by setup.
        assertEquals(listOf<Activity?>(activity), resumed)
    }
}
