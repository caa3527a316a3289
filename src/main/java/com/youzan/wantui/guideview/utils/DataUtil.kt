/*
 * Keeps a shown flag per business name in a private SharedPreferences file named after this
 * class's package; unwritten names read false.
 */
package com.youzan.wantui.guideview.utils

import android.content.Context

internal object DataUtil {
    private val packageName = DataUtil::class.java.getPackage().name
    fun isViewShowed(businessName: String, context: Context): Boolean {
        val sp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE)
        return sp.getBoolean(businessName, false)
    }

    fun setViewShowState(businessName: String, context: Context, canShow: Boolean) {
        val sp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(businessName, canShow)
        // apply writes to disk in the background, but the new value is visible to isViewShowed at
        // once.
        editor.apply()
    }
}
