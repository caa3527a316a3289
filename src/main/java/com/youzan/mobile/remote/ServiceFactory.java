/*
 * Builds Retrofit instances on ZanRemote's shared client, parsing bodies with Gson and adapting
 * calls for both RxJava 1 and RxJava 2, each subscribing on its own library's IO scheduler.
 */
package com.youzan.mobile.remote;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    public synchronized static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .client(ZanRemote.getHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())).build();
    }
}
