/*
 * Retrofit declarations for the push endpoints, with paths relative to the base URL of whichever
 * Retrofit builds them. The two kdtpartner.app.active calls are GETs, and set carries its whole
 * map as query parameters. The status and log updates are form-encoded POSTs, with each argument
 * sent as a named field.
 */
package com.youzan.mobile.push.remote

import com.youzan.mobile.account.remote.response.SuccessOrNotResponse
import com.youzan.mobile.remote.response.BaseResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

internal interface ZanPushApi {

    @GET("kdtpartner.app.active/1.0.0/set")
    fun set(@QueryMap data: Map<String, String>): Observable<Response<SuccessOrNotResponse>>

    @GET("kdtpartner.app.active/1.0.0/delete")
    fun delete(): Observable<Response<SuccessOrNotResponse>>

    @FormUrlEncoded
    @POST("youzan.pns.record.status/1.0.0/update")
    fun updateStatus(@Field("uid") messageUid: String, @Field("status") status: Int): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("youzan.pns.devicetoken.info/1.0.0/update")
    fun uploadlog(@Field("deviceToken") deviceToken: String,@Field("info") log: String):Observable<Response<BaseResponse>>
}
