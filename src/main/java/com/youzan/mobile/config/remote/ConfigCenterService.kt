/*
 * A Retrofit interface with two calls, each returning an RxJava 1 Observable of the raw Response.
 * configs is a GET that puts every argument in the query string, and Retrofit leaves out a query
 * parameter whose value is null, so extras, access_token and dfp are optional. getAccessToken
 * posts the client credentials as a form.
 */
package com.youzan.mobile.config.remote

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * The config center: configs on the Carmen gateway, the token on the SSO host.
 */
interface ConfigCenterService {

    @GET("youzan.mobile.config/1.0.0/get")
    fun configs(
        @Query("sdk_version") sdkVersion: String,
        @Query("os") os: String,
        @Query("extras") extras: String?,
        @Query("module_version") moduleVersion: String,
        @Query("config_key") configKey: String,
        @Query("local_version") localVersion: Int,
        @Query("access_token") accessToken: String?,
        @Query("dfp") dfp: String?
    ): Observable<Response<ConfigResponse>>

    @FormUrlEncoded
    @POST("oauth/token")
    fun getAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Observable<Response<AccessTokenResponse>>
}
