/*
 * Creates and holds the single process-wide IM entry point. register builds the factory, stores
 * the Application and Gson, and constructs the ZanIM client, after which get returns that same
 * factory.
 */
package com.youzan.mobile.zanim;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;

import junit.framework.Assert;

public class IMFactory {

    private static volatile IMFactory instance;
    private ZanIM api;

    private Application application;

    private Gson gson;

    /**
     * Set by the first register call; once it is true, both register and setInstance fail their
     * assertions.
     */
    @VisibleForTesting
    static boolean registered;

    public static IMFactory get() {
        return instance;
    }

    public static void setInstance(IMFactory mpFactory) {
        Assert.assertTrue(!registered);
        instance = mpFactory;
    }

    public ZanIM getApi() {
        return api;
    }

    public Context getApplicationContext() {
        return application;
    }

    public Gson getGson() {
        return gson;
    }

    private IMFactory() {
    }

    public static IMFactory register(@NonNull Application application, @NonNull Gson gson, String host, int port) {
        Assert.assertTrue(!registered);
        Assert.assertNull(get());
        IMFactory mpFactory = new IMFactory();
        // setInstance must run before registered is set, because it asserts that registered is
        // still false.
        setInstance(mpFactory);
        registered = true;
        mpFactory.application = application;
        mpFactory.gson = gson;
        // An empty host or a port of zero or below falls back to the built-in host on port 7079,
        // which is what the two-argument register always gets.
        if (TextUtils.isEmpty(host) || port <= 0) {
            mpFactory.api = new ZanIM(application, "im-app.example", 7079, mpFactory.gson);
        } else {
            mpFactory.api = new ZanIM(application, host, port, mpFactory.gson);
        }
        return mpFactory;
    }

    public static IMFactory register(@NonNull Application application, @NonNull Gson gson) {
        return register(application, gson, null, 0);
    }
}
