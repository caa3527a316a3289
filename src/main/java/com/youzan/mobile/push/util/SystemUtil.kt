/*
 * Exposes the device model, brand and OS release from Build, and looks up installed package info
 * by name.
 */
package com.youzan.mobile.push.util

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

object SystemUtil {

    fun getSystemModel(): String = Build.MODEL

    fun getDeviceBrand(): String = Build.BRAND

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /**
     * 获取 huawei hwid 版本
     */
    fun getHWIDPackageInfo(context: Context): PackageInfo? {
        return getPackageInfo(context, "com.huawei.hwid")
    }

    /**
     * Any exception, including a package that is not installed, is swallowed and yields null.
     */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        try {
            return context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
        }
        return null
    }
}
