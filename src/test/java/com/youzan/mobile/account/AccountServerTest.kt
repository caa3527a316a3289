/*
 * Before each test a MockWebServer starts on localhost, an interceptor on ZanRemote's client
 * builder sends every request to it, the account API base URLs point at it, and a fresh ZanAccount
 * singleton is built. Subclasses queue canned bodies with reply, read requests back with
 * takeRequest and fields, and block on RxJava 1 or 2 observables with await and awaitError. Those
 * helpers idle the main looper until a terminal event arrives or ten seconds pass.
 */
package com.youzan.mobile.account

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.youzan.mobile.account.api.NewAccountAPI
import com.youzan.mobile.account.behavior.CommonSource
import com.youzan.mobile.account.behavior.LoginAndRegisterSource
import com.youzan.mobile.account.behavior.SmsSource
import com.youzan.mobile.account.behavior.ThirdLoginSource
import com.youzan.mobile.remote.ZanRemote
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.URLDecoder
import java.time.Duration

/**
 * Starts the account library as AllValueApplication does, with every host it calls sent to a
 * local server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AccountServerTest {
    protected val server = MockWebServer()
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val store: AccountStore get() = ZanAccount.services().accountStore()

    @Before
    fun startAccount() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val local = server.url("/")
        // Path and query are kept while scheme, host and port are swapped, so a request to any
        // host reaches the local server over plain HTTP; it is added before ZanRemote.init runs
        // below.
        ZanRemote.setHttpClientBuilder(ZanRemote.getHttpClientBuilder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        })
        NewAccountAPI.CAPTCHA_BASE_URL = local.toString()
        // Account calls go under /native-app/ on the same server, while captcha calls use its
        // root.
        NewAccountAPI.ACCOUNT_BASE_URL = server.url("/native-app/").toString()
        val installer = ZanRemote.init(app, R.drawable.zanaccount_net_error)
        ZanAccount.setSingletonInstance(ZanAccount.Builder(app, installer).clientType(1).build())
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    protected fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    /** The form fields of a recorded POST, decoded. */
    protected fun RecordedRequest.fields(): Map<String, String> = body.readUtf8().split("&").associate {
        // body.readUtf8 drains the request buffer, so fields can be read once per request; each
        // pair splits at its first '=' only, and a pair with no '=' makes the destructuring throw.
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    /**
     * Advances the main looper 20 ms at a time with short real sleeps, so work that finishes on
     * other threads and posts back to the main thread both get to run; fails with "timed out"
     * after ten seconds.
     */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Returns every emitted item and fails if the observable ended in an error.
     */
    protected fun <T> rx.Observable<T>.await(): List<T> {
        val subscriber = rx.observers.TestSubscriber<T>()
        subscribe(subscriber)
        idleUntil { subscriber.completions > 0 || subscriber.onErrorEvents.isNotEmpty() }
        subscriber.assertNoErrors()
        return subscriber.onNextEvents
    }

    /**
     * Waits only for an error: a completion without one runs into the timeout, and items emitted
     * first are ignored.
     */
    protected fun <T> rx.Observable<T>.awaitError(): Throwable {
        val subscriber = rx.observers.TestSubscriber<T>()
        subscribe(subscriber)
        idleUntil { subscriber.onErrorEvents.isNotEmpty() }
        return subscriber.onErrorEvents[0]
    }

    /**
     * The RxJava 2 counterparts work the same way through the TestObserver that test() returns.
     */
    protected fun <T> io.reactivex.Observable<T>.await(): List<T> {
        val observer = test()
        idleUntil { observer.completions() > 0 || observer.errorCount() > 0 }
        observer.assertNoErrors()
        return observer.values()
    }

    protected fun <T> io.reactivex.Observable<T>.awaitError(): Throwable {
        val observer = test()
        idleUntil { observer.errorCount() > 0 }
        return observer.errors()[0]
    }

    /** The host screen's form, as a login screen would hand it to the account calls. */
    open class Form(
        private val phone: String = "13800000000",
        private val countryCode: String = "",
        override val captcha: String = "1234",
        private val password: String = "Secret123",
        private val activity: FragmentActivity? = null,
        private val smsType: String = "login",
        override val thirdLoginType: String = "wechat",
        override val thirdInformation: Map<String, Any?> = mapOf("openid" to "o1")
    ) : CommonSource, LoginAndRegisterSource, ThirdLoginSource, SmsSource {
        override fun countryCode() = countryCode
        override fun phone() = phone
        override fun bizType() = 1
        /**
         * Throws a NullPointerException when the form was built without an activity.
         */
        override fun getHostActivity() = activity!!
        override fun checkEnable() = true
        override fun source() = 1
        override fun passWord() = password
        override fun sessionId() = "host-session"
        override fun getSmsType() = smsType
    }
}
