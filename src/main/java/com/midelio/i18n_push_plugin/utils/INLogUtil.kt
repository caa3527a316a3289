/*
 * Forwards log messages at each level to one XLog logger, which prints to Android logcat under the
 * tag i18nPush.
 */
package com.midelio.i18n_push_plugin.utils

import com.elvishew.xlog.Logger
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter

object INLogUtil {
    private val logger: Logger

    init {
        // The logger is built once, on first access to the object.
        logger = XLog.printers(AndroidPrinter()).tag("i18nPush").build()
    }

    fun d(message: String?) {
        logger.d(message)
    }

    fun e(message: String?) {
        logger.e(message)
    }

    fun w(message: String?) {
        logger.w(message)
    }

    fun i(message: String?) {
        logger.i(message)
    }

    fun v(message: String?) {
        logger.v(message)
    }
}
