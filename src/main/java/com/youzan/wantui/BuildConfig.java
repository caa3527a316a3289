package com.youzan.wantui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.youzan.wantui";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "phoneWsc";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    // Fields from product flavor: phoneWsc
    public static final String FLAVOR_platform = "phone";
    public static final String FLAVOR_business = "wsc";
    public static final boolean IS_TABLET = false;
}
