/*
 * Retrofit declaration of the country-code GET, which takes no parameters and returns the full
 * Response in an RxJava 1 Observable.
 */
package com.youzan.mobile.account.remote.services;

import com.youzan.mobile.account.remote.response.CountryCodeResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import rx.Observable;

public interface CountryCodeService {
    @GET("kdtpartner.common.countrycode/1.0.0/get")
    Observable<Response<CountryCodeResponse>> retrieve();
}
