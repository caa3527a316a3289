/*
 * Registers itself as the stream handler of one Flutter event channel and keeps one sink per
 * listener, keyed by the string argument Flutter passed when listening. sendResult wraps each
 * event name and its data in an INEventResult and broadcasts it to every registered sink. A
 * listener that subscribes without a string argument gets an argument-invalid error and is not
 * stored, so it receives no broadcasts.
 */
package com.youzan.i18n.mobile.plugin.event

import android.util.ArrayMap
import android.util.Log
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.plugin.protocol.INEventResult
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class INPluginEventChannel(binaryMessenger: BinaryMessenger) : EventChannel.StreamHandler {

    companion object {
        const val EVENT_CHANNEL_NAME = "com.youzan.i18n.global.event.channel"
        const val TAG = "INPluginEventChannel"
    }

    private var eventChannel = EventChannel(binaryMessenger, EVENT_CHANNEL_NAME)
    /**
     * Keyed by listener id, so a second listen with the same id replaces the earlier sink.
     */
    private var eventSinkMap = ArrayMap<String, EventChannel.EventSink>()

    init {
        // Set in init so the channel handles listen and cancel as soon as the object is built.
        eventChannel.setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        var id = arguments?.toString() ?: "arguments is NULL"
        Log.d(TAG, "onListen = $id")
        if (arguments is String) {
            eventSinkMap[arguments] = events
        } else {
            events.jsonError(INChannelResult.argumentInvalid())
        }
    }

    override fun onCancel(arguments: Any?) {
        var id = arguments?.toString() ?: "arguments is NULL"
        Log.d(TAG, "onCancel = $id")
        // Non-string cancels remove nothing, matching onListen, which never stores them.
        if (arguments is String) {
            eventSinkMap.remove(arguments)
        }
    }

    fun sendResult(event: String, data: Any?) {
        Log.d(TAG, "send = $event / $data")
        for (eventSink in eventSinkMap.values) {
            eventSink.jsonSuccess(INEventResult(event, data))
        }
    }

}
