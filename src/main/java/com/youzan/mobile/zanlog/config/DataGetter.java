package com.youzan.mobile.zanlog.config;

/**
 * Supplies the values that change while the app runs, read on each request.
 */
public interface DataGetter {

    String getAccount();

    String getAccessToken();

    String getPushToken();
}
