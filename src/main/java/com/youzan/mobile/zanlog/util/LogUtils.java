/*
 * Reads the app's own version name. Any failure, such as the package not being found, gives an
 * empty string instead of an exception.
 */
package com.youzan.mobile.zanlog.util;

import android.content.Context;

public class LogUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
