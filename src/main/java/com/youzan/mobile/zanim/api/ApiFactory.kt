/*
 * Turns an annotated interface into a dynamic proxy whose calls become requests sent through the
 * core client and come back as one-shot Observables. create checks the interface, and then each
 * call looks up a cached ServiceMethod, builds a request with a fresh id, and wraps the send in an
 * Observable that emits the decoded result once and completes. The Observable subscribes on the io
 * scheduler. Disposing it drops the pending request, and after 30 seconds without an item the
 * request is dropped and a timeout MessageException is raised.
 */
package com.youzan.mobile.zanim.api

import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.youzan.mobile.zanim.CoreClient
import com.youzan.mobile.zanim.MessageException
import com.youzan.mobile.zanim.Request
import com.youzan.mobile.zanim.internal.RemoteProtocol
import com.youzan.mobile.zanim.internal.network.Callback
import com.youzan.mobile.zanim.internal.network.ServiceMethod
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ApiFactory constructor(private val coreClient: CoreClient,
                             private val gson: Gson){
    /**
     * Keyed by the reflected Method, so each interface method's ServiceMethod is built once and
     * then shared by every proxy this factory creates.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod>()
    /**
     * Double-checked lookup: the lock-free read serves hits. On a miss the map is read again under
     * the lock, so two threads racing on the same method end up sharing one instance.
     */
    private fun loadServiceMethod(method: Method) : ServiceMethod {
        var result : ServiceMethod? = serviceMethodCache[method]
        result?.let {
            return it
        }

        synchronized(serviceMethodCache){
            result = serviceMethodCache[method]
            if(result == null){
                result = ServiceMethod(method)
                serviceMethodCache[method] = result!!
            }
        }
        return result!!
    }

    private fun<T> validateService(service : Class<T>){
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // Prevent API interfaces from extending other interfaces.
        if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }

    }

    fun<T> create(service : Class<T>) : T{
        validateService(service)
        return Proxy.newProxyInstance(
                service.classLoader,
                arrayOf(service),
                object : InvocationHandler{
                    // os is null when the interface method takes no arguments, which is why it is
                    // replaced with an empty array below.
                    override fun invoke(o : Any, method: Method, os: Array<Any?>?) : Any?{
                        // Methods declared on Object, such as equals, hashCode and toString, run
                        // against the handler itself instead of becoming server requests.
                        if (method.declaringClass == Any::class.java) {
                            return method.invoke(this, *(os ?: arrayOf()))
                        }
                        val serviceMethod = loadServiceMethod(method)
                        // The request and its reqId are built once per proxy call, so subscribing
                        // to the returned Observable twice sends again with the same reqId.
                        val request = serviceMethod.generateRequest(os, createUniqueId())
                        val typeToken = serviceMethod.getReturnTypeToken()
                        return Observable.create<Any>{
                            // The cancel hook is registered before sending, so disposing at any
                            // point removes the request from the core client.
                            it.setCancellable {
                                coreClient.dropRequest(request.reqId)
                            }
                            coreClient.sendToServer(4, request.reqId,
                                    Bundle().apply {
                                        putString("DATA", gson.toJson(request))
                                    },
                                    object : Callback(typeToken){
                                        override fun onError(t: Throwable) {
                                            it.onError(t)
                                        }

                                        override fun call(t: Any) {
                                            it.onNext(t)
                                            it.onComplete()
                                        }
                                    }
                            )
                        }.compose(RequestTimeoutTransformer(request))
                    }
                }
        ) as T
    }

    /**
     * Inner class so the timeout path can reach coreClient. When 30 seconds pass without an item,
     * the fallback source replaces upstream, drops the request, logs it and fails with
     * CODE_REQUEST_TIMEOUT.
     */
    private inner class RequestTimeoutTransformer<T>(private val request: Request): ObservableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): Observable<T> =
                upstream.subscribeOn(Schedulers.io())
                        .timeout(30, TimeUnit.SECONDS,
                                Observable.create<T> {
                                    coreClient.dropRequest(request.reqId)
                                    Log.e(TAG, "Request Timeout! request: " + request + " ")
                                    it.onError(MessageException(RemoteProtocol.StatusCode.CODE_REQUEST_TIMEOUT, "ZanIM Request Timeout",
                                            Throwable("request: " + request)))
                                })
    }

    /**
     * Ids come from the core client, and invoke calls this once for each proxy call.
     */
    fun createUniqueId(): String {
        return coreClient.createUniqueId()
    }

    companion object {
        @JvmStatic
        val TAG = "ZanIM"
    }
}
