/*
 * Declares the Retrofit endpoints of the offline-log gateway, whose relative paths resolve against
 * BASE_CARMEN_URL. Each call returns an Observable of a NetResponse wrapper and passes
 * access_token as a form field or a query parameter.
 */
package com.youzan.mobile.zanlog.upload.service;

import com.youzan.mobile.zanlog.upload.entity.NeedUploadResponse;
import com.youzan.mobile.zanlog.upload.response.NetResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface OfflineLogService {

    /**
     * The trailing slash makes Retrofit resolve the relative paths below under oauthentry instead
     * of replacing its last segment.
     */
    String BASE_CARMEN_URL = "https://gateway.example/api/oauthentry/";

    /**
     * The request is a form-encoded POST, and each parameter becomes one key in the body.
     */
    @FormUrlEncoded
    @POST("app.offlinelog.info/1.0.0/update")
    Observable<NetResponse<Map<String, Object>>> uploadAppInfo(
            @Field("account") String account,
            @Field("pushToken") String pushToken,
            @Field("bundleId") String bundleId,
            @Field("os") String os,
            @Field("osVersion") String osVersion,
            @Field("appVersion") String appVersion,
            @Field("deviceId") String deviceId,
            @Field("deviceName") String deviceName,
            @Field("access_token") String accessToken
    );

    /**
     * Reports an uploaded log's url, keyed by deviceId and bundleId.
     */
    @FormUrlEncoded
    @POST("app.offlinelog.log/1.0.0/update")
    Observable<NetResponse<Map<String, Object>>> uploadLogUrl(
            @Field("url") String logUrl,
            @Field("deviceId") String deviceId,
            @Field("bundleId") String bundleId,
            @Field("access_token") String accessToken
    );

    /**
     * Uses the same endpoint as the overload above, but names the log by logId instead of deviceId
     * and bundleId.
     */
    @FormUrlEncoded
    @POST("app.offlinelog.log/1.0.0/update")
    Observable<NetResponse<Map<String, Object>>> uploadLogUrl(
            @Field("url") String logUrl,
            @Field("logId") String logId,
            @Field("access_token") String accessToken
    );

    /**
     * Fetches an upload token as a bare string inside the NetResponse wrapper.
     */
    @GET("app.offlinelog.fileqiniutoken/1.0.0/get")
    Observable<NetResponse<String>> getUploadToken(
            @Query("access_token") String accessToken
    );

    /**
     * Asks whether this bundle and device need to upload. The reply is parsed into
     * NeedUploadResponse.
     */
    @GET("app.offlinelog.log/1.0.0/needupload")
    Observable<NetResponse<NeedUploadResponse>> needUpload(
            @Query("bundleId") String bundleId,
            @Query("deviceId") String deviceId,
            @Query("access_token") String accessToken
    );
}
