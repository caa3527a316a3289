/*
 * Retrofit calls that fetch a Qiniu upload token from the gateway. One returns an Rx Observable of
 * the full HTTP response; the other returns a plain Call that can run synchronously.
 */
package com.youzan.mobile.zanuploader.http;

import com.youzan.mobile.zanuploader.http.response.PublicTokenResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Qiniu upload token from the gateway; bucket is "app_public" or "app_private".
 */
public interface CarmenTokenService {

    @GET("youzan.upload.qiniu.token/1.0.0/get")
    Observable<Response<PublicTokenResponse>> getPublicToken(@Query("access_token") String accessToken,
                                                             @Query("bucket") String bucket);

    @GET("youzan.upload.qiniu.token/1.0.0/get")
    Call<PublicTokenResponse> syncGetToken(@Query("access_token") String accessToken, @Query("bucket") String bucket);
}
