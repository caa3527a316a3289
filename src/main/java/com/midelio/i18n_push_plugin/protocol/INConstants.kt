/*
 * Shared plugin values: log folder paths, reply codes, an intent extra key, and the event names
 * delivered to Flutter listeners.
 */
package com.midelio.i18n_push_plugin.protocol

object INConstants {
    const val LOG_DIR_PATH = "/i18nPushLogs"
    const val CACHE_ZIP_PATH = "/i18nPushLogsZip"
    const val CODE_SUCCESS = 200
    const val CODE_ERROR_ARGUMENT = -3330
    const val EXTRA_KEY_PUSH_CONTENT = "EXTRA_KEY_PUSH_CONTENT"
    const val EVENT_PUSH_MSG_TAPED = "TapMessageEvent"
    const val EVENT_MSG_ARRIVES = "MessageArrives"
    const val EVENT_DEVICE_TOKEN_EVENT = "DeviceTokenEvent"
}
