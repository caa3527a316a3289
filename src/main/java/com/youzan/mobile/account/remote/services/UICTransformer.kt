/*
 * Unwraps Retrofit responses that carry an SSOResponse into their payload, subscribing on an IO
 * thread and emitting on the Android main thread. Any failed check throws inside map, so the
 * stream ends with an error instead of a value.
 */
package com.youzan.mobile.account.remote.services

import android.content.Context
import com.youzan.mobile.account.uic.SSOResponse
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UICTransformer<T>(context: Context) : Observable.Transformer<Response<SSOResponse<T>>, T> {
    override fun call(upstream: Observable<Response<SSOResponse<T>>>): Observable<T> {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.let {
                        // Non-2xx status codes become an HttpException that holds the whole
                        // response.
                        if (!it.isSuccessful) {
                            throw HttpException(it)
                        }
                        if (it.body() == null) {
                            throw RuntimeException("com.youzan.mobile.account.remote.services.UICTransformer: body null")
                        }
                        // A null payload fails with the server's errMessage, or with a fixed text
                        // if that is null too.
                        it.body()?.data ?: throw RuntimeException(it.body()?.errMessage
                                ?: "com.youzan.mobile.account.remote.services.UICTransformer: data null")
                    }

                }

    }
}
