package com.youzan.mobile.account.api;

import android.content.Context;

import com.youzan.mobile.account.AccountStore;
import com.youzan.mobile.account.AppInfo;
import com.youzan.mobile.growinganalytics.AnalyticsAPI;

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
     * The id this install goes by, the same that the new account API sends as scene[deviceId].
     */
    public String getDeviceId() {
        return AnalyticsAPI.get(context).getDeviceId();
    }
}
