/*
 * Installs itself as the process-wide uncaught-exception handler and remembers whichever handler
 * was there before. On a crash it reports the throwable, with thread and process details, to every
 * AnalyticsAPI instance and then flushes them all. It then waits one second and hands the crash to
 * the previous handler, or kills the process itself if there was none. init creates the single
 * instance.
 */
package com.youzan.mobile.growinganalytics

import android.os.Process
import java.lang.Thread.UncaughtExceptionHandler

internal class ExceptionHandler : UncaughtExceptionHandler {

    /**
     * This field is initialized before the init block runs, so it captures the previous handler.
     * Reading it after setDefaultUncaughtExceptionHandler would return this handler and recurse.
     */
    private val defaultExceptionHandler: UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Sleeps for [SLEEP_TIMEOUT_MS] before killing the process and exiting.
     */
    private fun killProcessAndExit() {
        try {
            Thread.sleep(SLEEP_TIMEOUT_MS.toLong())
        } catch (e: InterruptedException) {
            TrackLog.printStackTrace(e)
        }

        Process.killProcess(Process.myPid())
        System.exit(10) //this causes System to exit, but will call shutdown hooks if set.
    }

    private fun reportException(e: Throwable?) {
        AnalyticsAPI.allInstances(object : AnalyticsAPI.InstanceProcessor {
            override fun process(analyticsAPI: AnalyticsAPI) {
                try {
                    // Insertion order is kept: thread entries come first, then process entries,
                    // which replace any thread entry with the same key.
                    val propertiesMap: MutableMap<String, String> = LinkedHashMap()
                    val threadInfo = getThreadInfo()
                    if (null != threadInfo) {
                        propertiesMap.putAll(threadInfo)
                    }
                    val processInfo = getProcessInfo()
                    if (null != processInfo) {
                        propertiesMap.putAll(processInfo)
                    }
                    analyticsAPI.reportError(e, propertiesMap)
                    TrackLog.e("report exceptions.")
                } catch (exceptionInException: Exception) {
                    TrackLog.printStackTrace(exceptionInException)
                }
            }

        })
        // This second pass runs only after the reporting pass has finished for all instances.
        AnalyticsAPI.allInstances(object : AnalyticsAPI.InstanceProcessor {
            override fun process(analyticsAPI: AnalyticsAPI) {
                analyticsAPI.flush()
            }

        })
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        reportException(e)

        // The run block always yields Unit, so killProcessAndExit runs only when there was no
        // previous handler.
        defaultExceptionHandler?.run {
            try {
                Thread.sleep(SLEEP_TIMEOUT_MS.toLong())
                TrackLog.d("[Crash] Sleep 1000000ms wait for collect logs.")
            } catch (ie: InterruptedException) {
                TrackLog.printStackTrace(ie)
            }
            //Pass exception on to original exception handler
            try {
                defaultExceptionHandler.uncaughtException(t, e)
            } catch (ex: Exception) {
                TrackLog.printStackTrace(ex)
            }
        } ?: killProcessAndExit()

    }

    companion object {

        private const val SLEEP_TIMEOUT_MS = 1000
        private var sInstance: ExceptionHandler? = null

        /**
         * 初始化异常捕获组件
         */
        @JvmStatic
        fun init() {
            // The check is repeated under the class lock, so concurrent calls create and install
            // at most one handler.
            if (null == sInstance) {
                synchronized(ExceptionHandler::class) {
                    if (null == sInstance) {
                        sInstance = ExceptionHandler()
                    }
                }
            }

        }

    }
}
