package com.youzan.mobile.account.uic;

import com.youzan.mobile.remote.ServiceFactory;

import retrofit2.Retrofit;

/**
 * Services of the SSO (UIC) host, on one Retrofit over the shared ZanRemote client.
 */
public class SSOFactory {
    private static Retrofit retrofit;

    public static synchronized <T> T create(Class<T> serviceClass) {
        if (retrofit == null) {
            retrofit = ServiceFactory.createRetrofit("https://uic.shop.example/");
        }
        return retrofit.create(serviceClass);
    }
}
