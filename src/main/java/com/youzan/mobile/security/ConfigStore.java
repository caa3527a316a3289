/*
 * Persists one integer per group name, the raw resource id ZanSecurity installed, in a private
 * SharedPreferences file.
 */
package com.youzan.mobile.security;

import android.content.Context;

class ConfigStore {

    /**
     * Returns -1 when nothing was saved, which callers treat as nothing to reinstall.
     */
    static int getSavedValue(Context context, String key) {
        return context.getSharedPreferences("com.youzan.mobile.security.config", Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    static void saveValue(Context context, String key, int resid) {
        context.getSharedPreferences("com.youzan.mobile.security.config", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, resid)
                .apply();
    }

}
