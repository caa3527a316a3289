/*
 * Sets up the plugin's Flutter method channel and a shared event channel, then sends each call to
 * the first handler in a fixed list whose getMethodName matches, or answers notImplemented. The
 * event channel is created before the handlers, so it is already set when they are constructed. On
 * detach, the method channel stops taking calls before each handler's onDetached runs.
 */
package com.youzan.i18n.mobile.plugin

import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.event.INPluginEventChannel
import com.youzan.i18n.mobile.plugin.handler.INBuglyReportHandler
import com.youzan.i18n.mobile.plugin.handler.INBuglySetUserIdHandler
import com.youzan.i18n.mobile.plugin.handler.INBuglySetUserValueHandler
import com.youzan.i18n.mobile.plugin.handler.INCanVibrateHandler
import com.youzan.i18n.mobile.plugin.handler.INGoNativeHandler
import com.youzan.i18n.mobile.plugin.handler.INLoggerDirPathHandler
import com.youzan.i18n.mobile.plugin.handler.INLoggerHandler
import com.youzan.i18n.mobile.plugin.handler.INLoggerZipPathHandler
import com.youzan.i18n.mobile.plugin.handler.INQCloudVideoUploadHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackAccountIDHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackEnvironmentHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackEventAnalyticsHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackMobileHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackPageBeginHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackPageEndHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackShopIdHandler
import com.youzan.i18n.mobile.plugin.handler.INTrackSuperProperties
import com.youzan.i18n.mobile.plugin.handler.INUpdateCheckHandler
import com.youzan.i18n.mobile.plugin.handler.INUpdateInstallHandler
import com.youzan.i18n.mobile.plugin.handler.INVibrationHandler
import com.youzan.i18n.mobile.plugin.protocol.INConstants

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The "youzan" channel: each call goes to the handler of the same method name. The event channel
 * is shared by every handler.
 */
class INPluginMethodChannel : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        /**
         * A lateinit companion field is process-wide: each attach replaces it, and reading it
         * before the first attach throws UninitializedPropertyAccessException.
         */
        lateinit var eventChannel: INPluginEventChannel
    }

    private lateinit var channel: MethodChannel
    private var handlers = listOf<INBaseMethodHandler>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        eventChannel = INPluginEventChannel(binding.binaryMessenger)
        // Twenty handlers share the same application context. List order only decides ties: if two
        // report the same method name, firstOrNull picks the earlier one. The list is rebuilt on
        // every attach.
        handlers = listOf(
            INBuglyReportHandler(context),
            INBuglySetUserIdHandler(context),
            INBuglySetUserValueHandler(context),
            INCanVibrateHandler(context),
            INVibrationHandler(context),
            INGoNativeHandler(context),
            INLoggerDirPathHandler(context),
            INLoggerHandler(context),
            INLoggerZipPathHandler(context),
            INQCloudVideoUploadHandler(context),
            INTrackAccountIDHandler(context),
            INTrackEnvironmentHandler(context),
            INTrackEventAnalyticsHandler(context),
            INTrackMobileHandler(context),
            INTrackPageBeginHandler(context),
            INTrackPageEndHandler(context),
            INTrackShopIdHandler(context),
            INTrackSuperProperties(context),
            INUpdateCheckHandler(context),
            INUpdateInstallHandler(context)
        )
        // The name comes from INConstants.GLOBAL_CHANNEL; the Dart side must open a channel with
        // exactly this name, or its calls never arrive here.
        channel = MethodChannel(binding.binaryMessenger, INConstants.GLOBAL_CHANNEL)
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A linear search on every call; when no handler matches, the caller receives
        // notImplemented.
        handlers.firstOrNull { it.getMethodName() == call.method }?.handleMethodCall(call, result)
            ?: result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // eventChannel is left as it is and is replaced on the next attach.
        handlers.forEach { it.onDetached() }
    }
}
