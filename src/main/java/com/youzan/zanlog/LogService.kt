/*
 * Retrofit interface that posts one log string and an access token as query parameters and decodes
 * the reply into BaseResponse. The relative path resolves against BASE_CARMEN_URL.
 */
package com.youzan.zanlog

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface LogService {
    @POST("youzan.mobilelog/1.0.0/create")
    fun report(
        @Query("log") log: String, @Query("access_token") token: String
    ): Call<BaseResponse>

    companion object {
        val BASE_CARMEN_URL: String
            @JvmName("getBASE_CARMEN_URL")
            get() {
                return "https://carmen.example/api/oauthentry/"
            }
    }
}
