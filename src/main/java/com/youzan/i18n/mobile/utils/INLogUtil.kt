/*
 * Forwards messages at each level to one XLog logger that prints only to logcat, tagged
 * "allValue"; its Int.MIN_VALUE level lets every message through.
 */
package com.youzan.i18n.mobile.utils

import com.elvishew.xlog.Logger
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter

object INLogUtil {
    private val logger: Logger = XLog.printers(AndroidPrinter()).tag("allValue").logLevel(Int.MIN_VALUE).build()

    fun d(message: String?) {
        logger.d(message)
    }

    fun i(message: String?) {
        logger.i(message)
    }

    fun w(message: String?) {
        logger.w(message)
    }

    fun e(message: String?) {
        logger.e(message)
    }

    fun v(message: String?) {
        logger.v(message)
    }
}
