/*
 * Registers a Flutter method channel and sends each incoming call to the first handler in a fixed
 * list whose getMethodName matches the call's method, or answers notImplemented. The handlers are
 * built from the application context before the channel starts taking calls. When the engine
 * releases the plugin, the channel stops taking calls and then each handler gets onDetached.
 */
package com.i18n.mobile.track.plugin

import com.i18n.mobile.track.plugin.base.INBaseMethodHandler
import com.i18n.mobile.track.plugin.handler.INTrackAccountIDHandler
import com.i18n.mobile.track.plugin.handler.INTrackContextHandler
import com.i18n.mobile.track.plugin.handler.INTrackEnvironmentHandler
import com.i18n.mobile.track.plugin.handler.INTrackEventHandler
import com.i18n.mobile.track.plugin.handler.INTrackMobileHandler
import com.i18n.mobile.track.plugin.handler.INTrackPageBeginHandler
import com.i18n.mobile.track.plugin.handler.INTrackPageEndHandler
import com.i18n.mobile.track.plugin.handler.INTrackShopIdHandler
import com.i18n.mobile.track.plugin.handler.INTrackStartHandler

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Analytics plugin: each call on its channel goes to the handler of the same method name.
 */
class I18nTrackPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        const val METHOD_CHANNEL_NAME = "i18n_track_plugin"
    }

    private lateinit var channel: MethodChannel
    private var handlers = listOf<INBaseMethodHandler>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        // The list is rebuilt on every attach. Its order only matters if two handlers report the
        // same method name, because firstOrNull picks the earlier one.
        handlers = listOf(
            INTrackStartHandler(context),
            INTrackAccountIDHandler(context),
            INTrackContextHandler(context),
            INTrackEnvironmentHandler(context),
            INTrackEventHandler(context),
            INTrackMobileHandler(context),
            INTrackShopIdHandler(context),
            INTrackPageBeginHandler(context),
            INTrackPageEndHandler(context)
        )
        channel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL_NAME)
        // This is set last, so no call can arrive while handlers is still the empty default list.
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        handlers.firstOrNull { it.getMethodName() == call.method }?.handleMethodCall(call, result)
            ?: result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel is cleared first so no new call reaches a handler while its onDetached runs.
        channel.setMethodCallHandler(null)
        handlers.forEach { it.onDetached() }
    }
}
