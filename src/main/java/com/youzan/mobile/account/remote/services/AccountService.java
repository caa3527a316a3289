/*
 * Retrofit declarations of the account calls on the gateway. The paths are relative, so the
 * Retrofit base URL decides the host. Each call returns an RxJava 1 Observable of the whole
 * Response, so callers see the HTTP status and must unwrap the body themselves.
 */
package com.youzan.mobile.account.remote.services;

import com.youzan.mobile.account.remote.response.AccountInfoResponse;
import com.youzan.mobile.account.remote.response.SignUpResponse;
import com.youzan.mobile.account.remote.response.SuccessOrNotResponse;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Account calls on the Carmen gateway (entry or oauthentry, by the factory that creates it).
 */
public interface AccountService {
    @GET("kdtpartner.account.info/1.0.0/get")
    Observable<Response<AccountInfoResponse>> info();

    @FormUrlEncoded
    @POST("kdtpartner.account.password/1.0.0/update")
    Observable<Response<SuccessOrNotResponse>> changePassword(@FieldMap Map<String, String> params);

    @GET("kdtpartner.account.token/1.0.0/unique")
    Observable<Response<SuccessOrNotResponse>> uniqueAccessToken();

    @FormUrlEncoded
    @POST("kdtpartner.account.reg/1.0.0/post")
    Observable<Response<SignUpResponse>> signUp(@FieldMap Map<String, String> params);
}
