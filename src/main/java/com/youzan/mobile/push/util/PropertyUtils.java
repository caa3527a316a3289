/*
 * Wraps the hidden SystemProperties getter and setter, resolved once by reflection at class load,
 * so callers can read and write system properties without compile-time access. Failures never
 * throw: they are logged, and reads fall back to the caller's default.
 */
package com.youzan.mobile.push.util;

import com.youzan.mobile.push.ZanPushLogger;

import java.lang.reflect.Method;

public class PropertyUtils {
    private static volatile Method getMethod;
    private static volatile Method setMethod;

    static {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // The setter is resolved before the getter, so if its lookup throws, getMethod stays
            // null too and every get returns the default.
            setMethod = cls.getDeclaredMethod("set", String.class, String.class);
            getMethod = cls.getDeclaredMethod("get", String.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue when the getter is missing or the call fails, and otherwise whatever
     * the platform reports for the key.
     */
    public static String get(String key, String defaultValue) {
        String value = defaultValue;
        try {
            if (getMethod != null) {
                value = (String) getMethod.invoke(null, new Object[]{key, defaultValue});
            } else {
                ZanPushLogger.INSTANCE.appendlog("SystemProperties get method is null");
            }
        } catch (Exception e) {
            ZanPushLogger.INSTANCE.appendlog("SystemProperties get exception");
        }
        return value;
    }

    public static void set(String key, String value) {
        try {
            if (setMethod != null) {
                setMethod.invoke(null, new Object[]{key, value});
            } else {
                ZanPushLogger.INSTANCE.appendlog("SystemProperties set method is null");
            }
        } catch (Exception e) {
            ZanPushLogger.INSTANCE.appendlog("SystemProperties set exception");
        }
    }
}
