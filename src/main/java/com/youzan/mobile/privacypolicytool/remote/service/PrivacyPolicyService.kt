/*
 * Declares the Retrofit endpoints for the privacy agreement: a form-encoded POST that records a
 * signature with its trigger link and source code, and a GET that reads the account's privacy
 * authorization state.
 */
package com.youzan.mobile.privacypolicytool.remote.service

import com.youzan.mobile.privacypolicytool.remote.response.BooleanResponse
import com.youzan.mobile.privacypolicytool.remote.response.PrivacyAuthResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PrivacyPolicyService {

    @FormUrlEncoded
    @POST("wsc.app.privacy/1.0.0/auth")
    fun privacyAuth(@Field("signTriggerLink") signTriggerLink: String,
                    @Field("source") source: Int): Observable<Response<BooleanResponse>>

    @GET("wsc.app.privacy.accountifo/1.0.0/get")
    fun getPrivacyAuth(): Observable<Response<PrivacyAuthResponse>>
}
