package com.youzan.mobile.push

import com.youzan.mobile.remote.ZanRemote
import com.youzan.mobile.zanim.idleUntil
import java.net.InetAddress
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The gateways on a MockWebServer at 127.0.0.1: while it runs, the shared HTTP client sends every
 * request there (its rewrite runs last, after any other test's). Answers the logged-out token
 * request and every gateway call with success.
 */
object TestGateway {
    @Volatile private var port = 0
    private var server: MockWebServer? = null
    private val rewrite = Interceptor { chain ->
        val request = chain.request()
        if (port == 0) return@Interceptor chain.proceed(request)
        val url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }

    fun start(): MockWebServer {
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                if (request.path.contains("sso/token/init")) "{\"code\":0,\"data\":{\"access_token\":\"unlogin-token\"}}"
                else "{\"response\":{\"is_success\":true}}")
        })
        server.start(InetAddress.getLoopbackAddress(), 0)
        this.server = server
        port = server.port
        val builder = ZanRemote.getHttpClientBuilder()
        builder.interceptors().remove(rewrite)
        builder.interceptors().add(rewrite)
        ZanRemote.setHttpClientBuilder(builder)
        return server
    }

    fun stop() {
        port = 0
        server?.shutdown()
    }
}

/** The next request whose path contains this text, idling the main looper meanwhile. */
fun MockWebServer.awaitPath(text: String): RecordedRequest {
    var found: RecordedRequest? = null
    idleUntil {
        generateSequence { takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS) }
            .firstOrNull { it.path.contains(text) }?.also { found = it } != null
    }
    return found!!
}
