package com.youzan.mobile.account.uic;

import com.youzan.mobile.remote.ServiceFactory;

/**
 * Services of the SSO (UIC) host, each on a Retrofit over the shared ZanRemote client as it is
 * when the service is created.
 */
public class SSOFactory {
    public static <T> T create(Class<T> serviceClass) {
        return ServiceFactory.createRetrofit("https://uic.shop.example/").create(serviceClass);
    }
}
