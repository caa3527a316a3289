/*
 * Persists the last push message in the private PushPluginSp preferences. It also reads the
 * privacy consent flag from the preferences file that Flutter's shared_preferences plugin writes.
 */
package com.midelio.i18n_push_plugin.utils

import android.annotation.SuppressLint
import android.content.Context

object INSpUtil {
    @SuppressLint("ApplySharedPref")
    fun saveMsg(context: Context, msg: String) {
        context.getSharedPreferences("PushPluginSp", Context.MODE_PRIVATE).edit().run {
            putString("SP_KEY_LAST_MSG", msg)
            // commit writes synchronously, which is what the ApplySharedPref suppression above
            // permits.
            commit()
        }
    }

    fun getMsg(context: Context): String? {
        return context.getSharedPreferences("PushPluginSp", Context.MODE_PRIVATE)
            .getString("SP_KEY_LAST_MSG", null)
    }

    fun clearMsg(context: Context) {
        // This clears every key in PushPluginSp, not only the last message, and apply writes
        // asynchronously.
        context.getSharedPreferences("PushPluginSp", Context.MODE_PRIVATE).edit().clear().apply()

    }

    fun isPrivacyAllowed(context: Context): Boolean {
        // Flutter's shared_preferences plugin stores keys in this file with a "flutter." prefix. A
        // missing key yields false, and a non-numeric value makes toInt throw.
        return context.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE
        ).getString("flutter.com.i18n.auth.privacy.auth.status", null)
            ?.toInt() == 1
    }
}
