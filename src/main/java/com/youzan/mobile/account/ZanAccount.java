/*
 * Sets up the account library. Builder creates the AccountStore, registers a TokenManager supplier
 * that reads the stored token, and wraps them in Services. The built ZanAccount must be passed to
 * setSingletonInstance before services() is called, or that call throws. Services then creates
 * each API class on first request and caches it, and every instance shares the same context,
 * AppInfo and store.
 */
package com.youzan.mobile.account;

import android.content.Context;

import com.youzan.mobile.security.ZanSecurity;
import com.youzan.mobile.token.TokenManager;
import com.youzan.mobile.token.model.TokenModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the account library: holds the account store and hands out the *API classes.
 */
public class ZanAccount {
    /**
     * The field is volatile so that an instance set on one thread is seen by readers on other
     * threads.
     */
    private static volatile ZanAccount singleton;

    private final Services services;

    private ZanAccount(Services services) {
        this.services = services;
    }

    public static void setSingletonInstance(ZanAccount account) {
        singleton = account;
    }

    public static Services services() {
        if (singleton == null) {
            throw new IllegalStateException("ZanAccount.setSingletonInstance has not been called");
        }
        return singleton.services;
    }

    public static class Builder {
        private final Context context;
        private final AppInfo appInfo = new AppInfo();

        public Builder(Context context, ZanSecurity.ComponentInstaller installer) {
            // Only the application context is kept, so a passed Activity is not held.
            this.context = context.getApplicationContext();
        }

        public Builder clientType(int clientType) {
            // The int is sent as text. Without this call, deviceType stays null.
            appInfo.deviceType = String.valueOf(clientType);
            return this;
        }

        public ZanAccount build() {
            AccountStore accountStore = new AccountStore(context);
            // While logged in, the store's token is the login token of the gateway calls.
            TokenManager.init(() -> accountStore.isLogin() ? new TokenModel(accountStore.token()) : null);
            return new ZanAccount(new Services(context, appInfo, accountStore));
        }
    }

    public static class Services {
        private final Context context;
        private final AppInfo appInfo;
        private final AccountStore accountStore;
        private final Map<Class<?>, Object> apis = new HashMap<>();

        Services(Context context, AppInfo appInfo, AccountStore accountStore) {
            this.context = context;
            this.appInfo = appInfo;
            this.accountStore = accountStore;
        }

        public AccountStore accountStore() {
            return accountStore;
        }

        /**
         * Creates each API class once, through its (Context, AppInfo, AccountStore) constructor.
         */
        public synchronized <T> T getService(Class<T> apiClass) {
            // Because the method is synchronized and the map is keyed by class, repeated calls get
            // the same instance, even when they race from different threads.
            Object api = apis.get(apiClass);
            if (api == null) {
                try {
                    api = apiClass.getConstructor(Context.class, AppInfo.class, AccountStore.class)
                            .newInstance(context, appInfo, accountStore);
                } catch (Exception e) {
                    // Any reflective failure, such as a class without the public three-argument
                    // constructor, is rethrown as IllegalArgumentException with the original
                    // cause.
                    throw new IllegalArgumentException("cannot create " + apiClass.getName(), e);
                }
                apis.put(apiClass, api);
            }
            return apiClass.cast(api);
        }
    }
}
