/*
 * Declares the bodiless logout POST for Retrofit; Response keeps the HTTP status visible to
 * callers.
 */
package com.youzan.mobile.zanim.remote

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST

/**
 * 注销
 */
interface IMLogoutApi {
    @POST("youzan.message.app/1.0.0/logout")
    fun logout(): Observable<Response<Any>>
}
