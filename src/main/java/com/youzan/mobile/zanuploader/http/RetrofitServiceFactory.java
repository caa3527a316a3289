/*
 * Builds Retrofit services over a caller-supplied OkHttpClient, with Gson conversion and RxJava
 * call adapting, for either the token gateway or the upload host.
 */
package com.youzan.mobile.zanuploader.http;

import com.youzan.mobile.zanuploader.upload.ZanUploader;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitServiceFactory {
    /** Gateway of the token service (an OkHttpClient bound through ZanUploader.bindClient may redirect it). */
    public static final String CARMEN_BASE_URL = "https://api.gateway.example/gw/oauthentry/";

    private RetrofitServiceFactory() {
    }

    /**
     * A new Retrofit instance is built on each call. Retrofit requires the base URL to end in "/",
     * which is why the upload address gets one appended.
     */
    private static <T> T create(String baseUrl, OkHttpClient client, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static CarmenTokenService getCarmenService(OkHttpClient client) {
        return create(CARMEN_BASE_URL, client, CarmenTokenService.class);
    }

    public static QiniuUploadApi getUploadService(OkHttpClient client) {
        return create(ZanUploader.UPLOAD_ADDRESS + "/", client, QiniuUploadApi.class);
    }
}
