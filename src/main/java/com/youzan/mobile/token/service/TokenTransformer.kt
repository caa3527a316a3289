/*
 * Turns a Retrofit response that wraps an SsoResponse into its data payload, and fails the stream
 * on an HTTP error, a missing body or missing data. With thread switching on, the request runs on
 * the io scheduler and the mapping runs on the Android main thread. With it off, the stream is
 * mapped on whatever thread it already uses. Both mapper classes apply the same checks in the same
 * order.
 */
package com.youzan.mobile.token.service

import com.youzan.mobile.token.model.SsoResponse
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response

class TokenTransformer<T>(
    val switchThreadEnable: Boolean = true
) : ObservableTransformer<Response<SsoResponse<T>>, T> {

    override fun apply(upstream: Observable<Response<SsoResponse<T>>>): Observable<T> {
        return if (switchThreadEnable) {
            // observeOn comes before map, so the checks, and any exceptions they throw, run on the
            // main thread.
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(TokenDataMapper<T>())
        } else {
            upstream.map(TokenDataMapperDirect<T>())
        }
    }

    private class TokenDataMapper<T> : Function<Response<SsoResponse<T>>, T> {
        @Throws(Exception::class)
        override fun apply(response: Response<SsoResponse<T>>): T {
            // A non-2xx response becomes an HttpException, which carries the response so callers
            // can read its status code.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            if (response.body() == null) {
                throw RuntimeException("${TokenTransformer::class.java.name}: body null")
            }

            val data = response.body()?.data
            data?.let {
                return data
            }
            // When the body's data is null, the server's errMessage is reported if present, and a
            // fixed "data null" message otherwise.
            val errorMessage = response.body()?.errMessage
                ?: "${TokenTransformer::class.java.name}: data null"

            throw RuntimeException(errorMessage)
        }
    }

    private class TokenDataMapperDirect<T> : Function<Response<SsoResponse<T>>, T> {
        @Throws(Exception::class)
        override fun apply(response: Response<SsoResponse<T>>): T {
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            if (response.body() == null) {
                throw RuntimeException("${TokenTransformer::class.java.name}: body null")
            }

            val data = response.body()?.data
            data?.let {
                return data
            }
            val errorMessage = response.body()?.errMessage
                ?: "${TokenTransformer::class.java.name}: data null"
            throw RuntimeException(errorMessage)
        }
    }
}
