package com.youzan.mobile.account;

/**
 * What the host app tells the account calls about itself.
 */
public class AppInfo {
    public String deviceType;
}
