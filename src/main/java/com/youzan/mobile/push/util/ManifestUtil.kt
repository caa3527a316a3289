package com.youzan.mobile.push.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the vendor push keys from the <meta-data> of the application in the manifest. Numbers are
 * read as text, so an id that aapt stores as a number comes back as its digits.
 */
object ManifestUtil {

    private fun metaData(context: Context, key: String): String? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun getXiaomiClientAppId(context: Context): String? = metaData(context, "XIAOMI_APP_ID")

    fun getXiaomiClientAppKey(context: Context): String? = metaData(context, "XIAOMI_APP_KEY")

    /**
     * Huawei's meta-data value has the form "appid=<id>"; empty when absent.
     */
    fun getHuaweiAppId(context: Context): String =
        metaData(context, "com.huawei.hms.client.appid")?.removePrefix("appid=") ?: ""

    fun getOppoAppKey(context: Context): String? = metaData(context, "OPPO_APP_KEY")

    fun getOppoAppSecret(context: Context): String? = metaData(context, "OPPO_APP_SECRET")

    fun getMeizuAppId(context: Context): String? = metaData(context, "MEIZU_APP_ID")

    fun getMeizuAppKey(context: Context): String? = metaData(context, "MEIZU_APP_KEY")
}
