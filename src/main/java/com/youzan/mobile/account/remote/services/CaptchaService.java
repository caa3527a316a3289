/*
 * Retrofit declarations of the SMS captcha calls. Each returns an RxJava 1 Observable of the full
 * Response, so HTTP errors reach the caller as data. The server time call takes no arguments,
 * while send and verify post a form map.
 */
package com.youzan.mobile.account.remote.services;

import com.youzan.mobile.account.remote.response.ServerTimeResponse;
import com.youzan.mobile.account.remote.response.SuccessOrNotResponse;
import com.youzan.mobile.account.remote.response.VerifyCaptchaResponse;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * SMS captcha calls on the Carmen entry.
 */
public interface CaptchaService {
    @GET("kdtpartner.common.time/1.0.0/get")
    Observable<Response<ServerTimeResponse>> retrieveServerTime();

    @FormUrlEncoded
    @POST("kdtpartner.captcha.sms/1.0.0/verify")
    Observable<Response<VerifyCaptchaResponse>> verifyCaptcha(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("kdtpartner.captcha.sms/1.0.0/send")
    Observable<Response<SuccessOrNotResponse>> retrieveCaptcha(@FieldMap Map<String, String> params);
}
