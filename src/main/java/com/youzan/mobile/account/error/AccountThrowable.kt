/*
 * Extensions that pass completion, errors or items to a possibly null emitter, but only while it
 * is not disposed.
 */
package com.youzan.mobile.account.error

import io.reactivex.ObservableEmitter

fun <T : Any?> ObservableEmitter<T>?.safelyOnComplete() {
  if (this != null && !this.isDisposed) onComplete()
}

fun <T : Any?> ObservableEmitter<T>?.safelyOnError(error: Throwable) {
  if (this != null && !this.isDisposed) onError(error)
}

fun <T : Any> ObservableEmitter<T>?.safelyOnNext(next: T) {
  if (this != null && !this.isDisposed) onNext(next)
}
