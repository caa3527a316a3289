/*
 * Opens one private SharedPreferences file through the application context, so any Context passed
 * in yields the same store.
 */
package com.youzan.mobile.privacypolicytool.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    public static SharedPreferences defaultPrefs(Context ctx) {
        return ctx.getApplicationContext()
                .getSharedPreferences("com.youzan.privacy.KDTApplication.PREFS", Context.MODE_PRIVATE);
    }
}
