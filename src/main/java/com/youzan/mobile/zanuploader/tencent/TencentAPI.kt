/*
 * Declares the Retrofit endpoints of the video flow as RxJava 2 observables. Each one wraps the
 * full Response, so callers see the HTTP status as well as the parsed body. The token call is a
 * GET with query parameters. Create and publish are form-encoded POSTs that carry the access token
 * and the uploaded video's path as fields.
 */
package com.youzan.mobile.zanuploader.tencent

import com.youzan.mobile.biz.wsc.ui.video.tencent.TencentResponse
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoTokenResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Gateway calls of the video upload: COS token, then create and publish the uploaded video.
 */
interface TencentAPI {

    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit instance that
     * builds this interface.
     */
    @GET("youzan.material.video.token/1.0.0/get")
    fun requestGoodsVideoToken(@Query("access_token") accessToken: String,
                               @Query("file_name") fileName: String): Observable<Response<VideoTokenResponse>>

    /**
     * FormUrlEncoded is needed for the Field parameters, because Retrofit rejects Field without
     * it.
     */
    @FormUrlEncoded
    @POST("youzan.material.video/1.0.0/create")
    fun createVideo(@Field("access_token") accessToken: String,
                    @Field("video_path") videoPath: String): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("youzan.material.video/1.0.0/publish")
    fun publishVideo(@Field("access_token") accessToken: String,
                     @Field("video_path") videoPath: String,
                     @Field("name") name: String): Observable<Response<TencentResponse>>
}
