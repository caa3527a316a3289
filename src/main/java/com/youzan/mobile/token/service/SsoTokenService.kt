package com.youzan.mobile.token.service

import com.youzan.mobile.token.model.SsoResponse
import com.youzan.mobile.token.model.TokenModel
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Client-credentials token of the SSO service, for calls made while logged out.
 */
interface SsoTokenService {

    @FormUrlEncoded
    @POST("sso/open/initToken")
    fun fetchInitToken(
        @Field("client_id") clientId: String?,
        @Field("client_secret") clientSecret: String?
    ): Observable<Response<SsoResponse<TokenModel>>>
}
