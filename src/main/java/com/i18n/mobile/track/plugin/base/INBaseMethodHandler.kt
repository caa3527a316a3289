/*
 * Base for Flutter method-channel handlers: each subclass returns the channel method name it
 * serves and answers matching calls using the stored context.
 */
package com.i18n.mobile.track.plugin.base

import android.content.Context

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONException

abstract class INBaseMethodHandler (context: Context){

     var context: Context = context

    fun onDetached() {
    }

    @Throws(JSONException::class)
    abstract fun handleMethodCall(call: MethodCall, result: MethodChannel.Result)

    abstract fun getMethodName() : String
}
