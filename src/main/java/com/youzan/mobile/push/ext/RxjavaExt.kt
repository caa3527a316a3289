/*
 * Emitter helpers that skip onNext, onError and onComplete once the emitter reports disposed,
 * which includes after it has already terminated.
 */
package com.youzan.mobile.push.ext

import io.reactivex.ObservableEmitter

internal fun <T> ObservableEmitter<T>.safelyOnComplete() {
    if (!isDisposed) onComplete()
}

internal fun <T> ObservableEmitter<T>.safelyOnError(error: Throwable) {
    if (!isDisposed) onError(error)
}

internal fun <T : Any> ObservableEmitter<T>.safelyOnNext(data: T) {
    if (!isDisposed) onNext(data)
}
