/*
 * Fans plugin events out to Flutter listeners over a single event channel. Each Dart listener
 * subscribes with a String key, and its sink is stored under that key until it cancels. sendResult
 * then pushes every event, as JSON, to all stored sinks.
 */
package com.midelio.i18n_push_plugin.protocol

import android.util.ArrayMap
import com.midelio.i18n_push_plugin.base.jsonError
import com.midelio.i18n_push_plugin.base.jsonSuccess
import com.youzan.mobile.zanlog.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class INPluginEventChannel(binaryMessenger: BinaryMessenger) : EventChannel.StreamHandler {
    companion object {
        const val TAG = "INPluginEventChannel"
        const val EVENT_CHANNEL_NAME = "com.midelio.plugin.push.event.channel"
    }

    private var eventChannel = EventChannel(binaryMessenger, EVENT_CHANNEL_NAME)

    /**
     * Keyed by the listen argument, so listening again with the same key replaces the earlier
     * sink.
     */
    private var eventSinks = ArrayMap<String, EventChannel.EventSink>()

    init {
        eventChannel.setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        if (arguments is String) {
            eventSinks[arguments] = sink
        } else {
            sink.jsonError(INChannelResult.argumentInvalid())
        }
    }

    override fun onCancel(arguments: Any?) {
        if (arguments is String) {
            eventSinks.remove(arguments)
        }
    }

    /**
     * The event name travels inside the payload, so every listener receives every event and must
     * filter by name itself.
     */
    fun sendResult(event: String, data: Any?) {
        eventSinks.forEach {
            Log.d(TAG, " sendResult = ${it.key} / $event / $data")
            it.value.jsonSuccess(INEventResult(event, data))
        }
    }
}
