/*
 * Retrofit declarations of the passport's risk-control calls, all on RxJava 2. The check and the
 * puzzle fetch are keyed by a token and a captcha type. Only checkCaptcha wraps its body in a
 * Response, so its caller sees the HTTP status, while the two GETs emit an error on a failed
 * status.
 */
package com.youzan.mobile.account.remote.services

import com.youzan.mobile.account.model.captcha.SlidingCheckResponse
import com.youzan.mobile.account.remote.response.CaptchaObtainInfoResponse
import com.youzan.mobile.account.remote.response.CaptchaSessionResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The passport's risk-control calls: a token per check, the click or slide check, the puzzle.
 */
interface SlidingCaptchaService {
    @GET("api/captcha/get-behavior-token.json")
    fun fetchCaptchaToken(@Query("bizType") bizType: Int): Observable<CaptchaSessionResponse>

    @FormUrlEncoded
    @POST("api/captcha/check-behavior-captcha-data.json")
    fun checkCaptcha(
        @Field("token") token: String,
        @Field("bizType") bizType: Int,
        @Field("captchaType") type: Int,
        @Field("userBehaviorData") data: String?
    ): Observable<Response<SlidingCheckResponse>>

    @GET("api/captcha/get-behavior-captcha-data.json")
    fun getCaptchaData(@Query("token") token: String, @Query("captchaType") type: Int): Observable<CaptchaObtainInfoResponse>
}
