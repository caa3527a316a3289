/*
 * Reads the app's own label and versionName from PackageManager.
 */
package com.youzan.apub.updatelib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The running versionName, "" when the package can't be read.
     */
    public static String getVerisonName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no versionName also yields "", so callers never receive null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        // When the label comes from a string resource, it is resolved in the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
