/*
 * Lazily builds one shared Retrofit from ZanRemote's HTTP client and Bifrost base URL, and creates
 * service proxies from it. It also holds the static request body handler that
 * BifrostGsonRequestBodyConverter reads. If BifrostCustomFactory supplies call adapter factories,
 * they replace the default RxJava 1 and RxJava 2 chain. The Retrofit is built on the first create
 * call, so ZanRemote's client, base URL and error handlers must be set before then; later changes
 * are not picked up.
 */
package com.youzan.mobile.remote.bifrost;

import com.youzan.mobile.remote.ZanRemote;
import com.youzan.mobile.remote.adapter.BifrostCustomFactory;
import com.youzan.mobile.remote.adapter.BifrostGsonConverterFactory;
import com.youzan.mobile.remote.rx.BifrostRx1ErrorWrapperCallAdapterFactory;
import com.youzan.mobile.remote.rx.Rxjava1ObserveOnMainThreadCallAdapterFactory;
import com.youzan.mobile.remote.rx2.BifrostRx2ErrorWrapperCallAdapterFactory;
import com.youzan.mobile.remote.rx2.Rxjava2ObserveOnMainThreadCallAdapterFactory;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Bifrost Service 代理类工厂
 *
 */

public class BifrostServiceFactory {
    private static Retrofit retrofit;
    private static BifrostRequestBodyHandler requestBodyHandler;

    private static Retrofit createRetrofit() {
        // Only null is checked: an empty list still takes this branch and registers no RxJava
        // adapters.
        if (BifrostCustomFactory.getCallAdapterFactories() != null) {
            Retrofit.Builder builder =  new Retrofit.Builder()
                    .client(ZanRemote.getHttpClient())
                    .baseUrl(ZanRemote.getBifrostBaseUrl())
                    .addConverterFactory(BifrostGsonConverterFactory.create());

            for (CallAdapter.Factory factory : BifrostCustomFactory.getCallAdapterFactories()) {
                builder.addCallAdapterFactory(factory);
            }
            return builder.build();

        }
        // Retrofit tries call adapter factories in registration order and uses the first that
        // returns an adapter. For each RxJava version, the error wrapper is tried before the
        // main-thread factory, which is tried before the plain adapter.
        return new Retrofit.Builder()
                .client(ZanRemote.getHttpClient())
                .baseUrl(ZanRemote.getBifrostBaseUrl())
                .addConverterFactory(BifrostGsonConverterFactory.create())
                .addCallAdapterFactory(new BifrostRx1ErrorWrapperCallAdapterFactory(ZanRemote.getBifrostErrorHandlers()))
                .addCallAdapterFactory(new Rxjava1ObserveOnMainThreadCallAdapterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io()))
                .addCallAdapterFactory(new BifrostRx2ErrorWrapperCallAdapterFactory(ZanRemote.getBifrostErrorHandlers()))
                .addCallAdapterFactory(new Rxjava2ObserveOnMainThreadCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .build();
    }

    public static <T> T create(Class<T> service) {
        // Built once and cached; every later service shares this instance.
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        return retrofit.create(service);
    }

    public static BifrostRequestBodyHandler getBifrostRequestBodyHandler() {
        return requestBodyHandler;
    }

    public static void setBifrostRequestBodyHandler(BifrostRequestBodyHandler requestBodyHandler) {
        // Passing null turns off request body rewriting for conversions after this call.
        BifrostServiceFactory.requestBodyHandler = requestBodyHandler;
    }
}
