package com.youzan.mobile.account.api;

import android.content.Context;
import android.provider.Settings;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;

/**
 * Base of the account API classes: the app context, app info and account store they share.
 */
public class BaseAPI {
    private final Context context;
    private final AccountStore accountStore;

    public BaseAPI(Context context, AppInfo appInfo, AccountStore accountStore) {
        this.context = context.getApplicationContext();
        this.accountStore = accountStore;
    }

    public Context getContext() {
        return context;
    }

    public AccountStore getAccountStore() {
        return accountStore;
    }

    /**
     * The Android id of this device.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
