/*
 * Base for native handlers of calls sent from Flutter. Each subclass names the channel method it
 * serves through getMethodName and answers it through the given result.
 */
package com.youzan.i18n.mobile.plugin.base

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException

/**
 * send from flutter, receive in native
 */
abstract class INBaseMethodHandler(var context: Context) {

    @Throws(JSONException::class)
    abstract fun handleMethodCall(call: MethodCall, result: MethodChannel.Result)

    abstract fun getMethodName(): String

    fun onDetached() {

    }
}
