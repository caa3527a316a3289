/*
 * Retrofit declarations of the native-app account calls. All of them are form posts that return
 * RxJava 2 Observables of the parsed body, not of a Response, so an HTTP error status arrives as
 * an error on the stream. Paths are relative to the Retrofit base URL. Each login or register call
 * yields a result type whose carmen() exposes the gateway tokens.
 */
package com.youzan.mobile.account.remote.services

import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.model.login.ChangePasswordResult
import com.youzan.mobile.account.model.login.LoginResult
import com.youzan.mobile.account.model.login.OneKeyLoginResult
import com.youzan.mobile.account.model.login.RegisterResult
import com.youzan.mobile.account.model.login.SecurityCertResult
import com.youzan.mobile.account.model.login.ThirdLoginResult
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Form posts to the native-app account service.
 */
interface NewAccountService {
    @FormUrlEncoded
    @POST("api/login-register/native/sms-login.json")
    fun loginAndRegisterBySms(@FieldMap map: Map<String, String>): Observable<LoginResult>

    @FormUrlEncoded
    @POST("api/login/native/sms-login.json")
    fun loginBySms(@FieldMap map: Map<String, String>): Observable<LoginResult>

    @FormUrlEncoded
    @POST("api/login/native/password-login.json")
    fun loginByPassword(@FieldMap map: Map<String, String>): Observable<LoginResult>

    @FormUrlEncoded
    @POST("api/login/native/tencent-login.json")
    fun loginByTencent(@FieldMap map: Map<String, String>): Observable<OneKeyLoginResult>

    /**
     * type fills the {type} path segment, and Retrofit URL-encodes it, so partner logins differ
     * only in that segment.
     */
    @FormUrlEncoded
    @POST("api/third/{type}/native/login.json")
    fun loginByThird(@Path("type") type: String, @FieldMap map: Map<String, String>): Observable<ThirdLoginResult>

    @FormUrlEncoded
    @POST("api/rewrite/native/rewrite-password.json")
    fun reWriteBySms(@FieldMap map: Map<String, String>): Observable<ChangePasswordResult>

    @FormUrlEncoded
    @POST("api/register/native/register.json")
    fun registerBySms(@FieldMap map: Map<String, String>): Observable<RegisterResult>

    @FormUrlEncoded
    @POST("api/auth/security/native/cert.json")
    fun securityCert(@FieldMap map: Map<String, String>): Observable<SecurityCertResult>

    @FormUrlEncoded
    @POST("api/auth/security/native/verify-sms.json")
    fun verifyBySms(@FieldMap map: Map<String, String>): Observable<BaseAccountResult>

    /**
     * There is no fixed path here. The caller passes the URL, which replaces the path, so one
     * method can post to any endpoint.
     */
    @FormUrlEncoded
    @POST
    fun sendSms(@Url url: String, @FieldMap map: Map<String, String>): Observable<BaseAccountResult>
}
