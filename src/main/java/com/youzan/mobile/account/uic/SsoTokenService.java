/*
 * Retrofit calls to the SSO host's token and session endpoints, each a form-encoded POST. Each
 * call returns an RxJava 1 Observable of the whole Retrofit Response around the SsoResponse
 * envelope, so callers can read the HTTP status as well as the body. fetchInitToken sends the
 * client credentials as two fields, and the other three calls send a field map.
 */
package com.youzan.mobile.account.uic;

import com.youzan.mobile.account.model.SessionModel;
import com.youzan.mobile.account.model.SignInModel;
import com.youzan.mobile.account.model.TokenModel;
import com.youzan.mobile.token.model.SsoResponse;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface SsoTokenService {
    @FormUrlEncoded
    @POST("sso/token/init")
    Observable<Response<SsoResponse<TokenModel>>> fetchInitToken(@Field("client_id") String clientId,
                                                                 @Field("client_secret") String clientSecret);

    /**
     * Each map entry becomes one form field, and Retrofit rejects a null key or value.
     */
    @FormUrlEncoded
    @POST("sso/token/password")
    Observable<Response<SsoResponse<SignInModel>>> signIn(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sso/token/sms-captcha")
    Observable<Response<SsoResponse<SignInModel>>> signInByCaptcha(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sso/session/refresh")
    Observable<Response<SsoResponse<SessionModel>>> refreshSessionId(@FieldMap Map<String, String> params);
}
