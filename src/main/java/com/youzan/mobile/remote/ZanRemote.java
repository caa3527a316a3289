/*
 * Holds process-wide networking settings: the application context, the gateway base URL, the
 * error-handler list and one shared OkHttp client. init stores these and installs the security
 * component. ServiceFactory reads the client each time it builds a Retrofit.
 */
package com.youzan.mobile.remote;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.youzan.mobile.ZanRemoteAppLifecycle;
import com.youzan.mobile.remote.bifrost.BifrostErrorHandler;
import com.youzan.mobile.remote.bifrost.DefaultBifrostErrorHandler;
import com.youzan.mobile.remote.interceptor.SignInterceptor;
import com.youzan.mobile.security.ZanSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

public class ZanRemote {

    private static Context applicationContext;
    private static String bifrostBaseUrl;
    /**
     * The four-argument init replaces this whole list, so handlers added before init are dropped.
     */
    private static List<BifrostErrorHandler> bifrostErrorHandlers = new CopyOnWriteArrayList<>();
    private static OkHttpClient httpClient;

    public static void addBifrostHandler(BifrostErrorHandler bifrostErrorHandler) {
        bifrostErrorHandlers.add(bifrostErrorHandler);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * A null or empty value falls back to the built-in gateway address.
     */
    public synchronized static String getBifrostBaseUrl() {
        return TextUtils.isEmpty(bifrostBaseUrl) ? "https://api-gateway.example/api/" : bifrostBaseUrl;
    }

    public synchronized static List<BifrostErrorHandler> getBifrostErrorHandlers() {
        return bifrostErrorHandlers;
    }

    /**
     * Built lazily from getHttpClientBuilder, so the default client carries the signing
     * interceptor. Retrofit instances built earlier keep the client they were given.
     */
    public synchronized static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = getHttpClientBuilder().build();
        }
        return httpClient;
    }

    /**
     * Before a client exists, this returns a fresh builder with the signing network interceptor.
     * After that it derives from the current client, keeping its interceptors and settings, so
     * callers can extend it and pass it to setHttpClientBuilder.
     */
    public synchronized static OkHttpClient.Builder getHttpClientBuilder() {
        return httpClient == null ? new OkHttpClient.Builder().addNetworkInterceptor(new SignInterceptor())
                : httpClient.newBuilder();
    }

    public static ZanSecurity.ComponentInstaller init(Context context, @DrawableRes int icon) {
        return init(context,icon,"https://api-gateway.example/api/", new ArrayList<>());
    }

    public static void registerZanRemoteActivityLifeCycle(Application application, ZanRemoteAppLifecycle appLifecycle) {
        application.registerActivityLifecycleCallbacks(appLifecycle);
    }

    /**
     * Replaces the shared client; only getHttpClient calls made afterwards return the new one.
     */
    public synchronized static void setHttpClientBuilder(OkHttpClient.Builder builder) {
        httpClient = builder.build();
    }

    public static ZanSecurity.ComponentInstaller init(Context context, @DrawableRes int icon, String bifrostBaseUrl) {
        return init(context, icon, bifrostBaseUrl, new ArrayList<>());
    }

    /**
     * The caller's list becomes the shared handler list itself and has a default handler appended,
     * so it must accept add. The shorter overloads pass a new ArrayList. Returns ZanSecurity's
     * installer for the application context.
     */
    public static ZanSecurity.ComponentInstaller init(Context context, @DrawableRes int icon, String bifrostBaseUrl,
                                                  List<BifrostErrorHandler> bifrostErrorHandlers) {
        applicationContext = context.getApplicationContext();
        ZanRemote.bifrostBaseUrl = bifrostBaseUrl;
        ZanRemote.bifrostErrorHandlers = bifrostErrorHandlers;
        bifrostErrorHandlers.add(new DefaultBifrostErrorHandler(context.getApplicationContext()));
        return ZanSecurity.installApp(context.getApplicationContext(), icon);
    }


}
