/*
 * A reusable timeout that subscribes on the io scheduler. If the given time passes without an
 * item, it switches to a source that fails with a CODE_REQUEST_TIMEOUT MessageException carrying
 * the message. Unlike ApiFactory's own transformer, it drops no request and logs nothing.
 */
package com.youzan.mobile.zanim.api

import com.youzan.mobile.zanim.MessageException
import com.youzan.mobile.zanim.internal.RemoteProtocol
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class TimeoutTransformer<T>(private val time: Long,
                            private val timeUnit: TimeUnit,
                            private val timeoutMessage: String) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(Schedulers.io())
            .timeout(time, timeUnit,
                Observable.create<T> {
                    it.onError(
                        MessageException(
                            RemoteProtocol.StatusCode.CODE_REQUEST_TIMEOUT, "Request Timeout: $timeoutMessage",
                            Throwable(timeoutMessage)
                        )
                    )
                })
    }
}
