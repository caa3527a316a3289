/*
 * Typed get and put over one private SharedPreferences file. Each put uses apply, so it returns
 * before the disk write finishes, while later reads in this process already see the new value.
 */
package com.youzan.apub.updatelib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private final SharedPreferences preferences;

    public PrefUtils(Context context) {
        // Each instance opens the same named file, so separate PrefUtils objects share the same
        // values.
        preferences = context.getSharedPreferences("com_youzan_update_config", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
