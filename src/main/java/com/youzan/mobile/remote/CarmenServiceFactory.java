/*
 * Creates Retrofit services for two gateway base URLs, and setBaseUrls replaces those URLs for
 * services created afterwards. createOauthEntry copies the shared Retrofit with a client extended
 * by an interceptor. The interceptor reads the current login token on every request, so a token
 * obtained after the service was created is still sent.
 */
package com.youzan.mobile.remote;

import com.youzan.mobile.token.TokenManager;
import com.youzan.mobile.token.model.TokenModel;

import okhttp3.HttpUrl;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * Services on the Carmen gateway: "entry" needs no token, "oauthentry" sends the logged-in
 * access_token unless the call gives its own. Both use the shared ZanRemote client.
 */
public class CarmenServiceFactory {

    private static String entryBaseUrl = "https://api.gateway.example/gw/entry/";
    private static String oauthEntryBaseUrl = "https://api.gateway.example/gw/oauthentry/";

    public static void setBaseUrls(String entry, String oauthEntry) {
        entryBaseUrl = entry;
        oauthEntryBaseUrl = oauthEntry;
    }

    public static <T> T createEntry(Class<T> service) {
        return ServiceFactory.createRetrofit(entryBaseUrl).create(service);
    }

    public static <T> T createOauthEntry(Class<T> service) {
        Retrofit retrofit = ServiceFactory.createRetrofit(oauthEntryBaseUrl);
        return retrofit.newBuilder()
                .client(ZanRemote.getHttpClient().newBuilder().addInterceptor(chain -> {
                    Request request = chain.request();
                    TokenModel token = TokenManager.getLoginToken();
                    // The request goes out unchanged when there is no login token, or when the
                    // call already set access_token, so an explicit token wins.
                    if (token == null || token.getAccessToken() == null
                            || request.url().queryParameter("access_token") != null) {
                        return chain.proceed(request);
                    }
                    // addQueryParameter encodes the token and appends it after any existing query.
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("access_token", token.getAccessToken())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }).build())
                .build()
                .create(service);
    }
}
