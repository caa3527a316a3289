/*
 * Wraps an Observable so the callback's onStartAction runs on subscription and onEndAction once
 * the stream completes, errors or is disposed, logging each.
 */
package com.youzan.mobile.account.behavior

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class BehaviorActionTransformer<T>(private val callback: BehaviorCallback<T>) : ObservableTransformer<T, T> {
    /**
     * Items pass through unchanged; doFinally fires once per subscription.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
                .doOnSubscribe {
                    Log.d("BehaviorAction", "onStartAction")
                    callback.onStartAction()
                }
                .doFinally {
                    Log.d("BehaviorAction", "onEndAction")
                    callback.onEndAction()
                }
    }
}
