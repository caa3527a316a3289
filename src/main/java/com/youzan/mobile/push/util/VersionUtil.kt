/*
 * Holds the library version constant and reads the host app's own version name from the package
 * manager.
 */
package com.youzan.mobile.push.util

import android.content.Context
import android.content.pm.PackageManager

object VersionUtil {

    const val ZAN_PUSH_VERSION = "3.0"

    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionName(context: Context): String {
        context.run {
            return packageManager.getPackageInfo(packageName, 0).versionName
        }
    }

}
