/*
 * Queues log entries into a local store and uploads them in batches. log wraps its arguments in a
 * LogBean and posts it to logThread, which inserts it and, once the stored count reaches
 * MAX_CACHE_SIZE, hands reportLogs to a one-thread executor. The upload reads rows, sends them as
 * Gson JSON with the access token, and deletes stored logs only when the server body reports
 * success. Inserts, uploads and deletes share lock, and init must run before the first log, since
 * every step dereferences logDao with !!.
 */
package com.youzan.mobile.zanlog.report

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.google.gson.Gson
import com.youzan.mobile.zanlog.config.ConfigCenter
import com.youzan.mobile.zanlog.upload.service.NetworkServiceFactory
import com.youzan.zanlog.LogBean
import com.youzan.zanlog.LogDao
import com.youzan.zanlog.LogService
import java.util.concurrent.Executors

class SkyLogManager {

    private var logDao: LogDao? = null

    private var logThread: HandlerThread = HandlerThread("logThread")
    /**
     * Lazy, so the looper is read only after the init block below has started logThread.
     */
    private val handler: Handler by lazy { Handler(logThread.looper) }

    private var appContext: Context? = null

    private val lock = Any()

    init {
        logThread.start()
    }

    fun init(context: Context) {
        this.appContext = context
        this.logDao = LogDao(context)
    }

    fun log(biz: String, type: Int, sign: String, detail: String) {
        this.enqueueLog(LogBean(biz, type, sign, detail))
    }

    /**
     * Inserts and count checks run one at a time on logThread; a null bean only re-checks the
     * count. An insert waits for a report in flight, whose delete takes the newest rows.
     */
    private fun enqueueLog(bean: LogBean?) {
        handler.post {
            if (bean != null) {
                synchronized(lock) { logDao!!.insert(bean) }
            }
            val count = logDao!!.getCount()
            Log.i(TAG, "count: $count")
            // At 5 or more stored rows the upload goes to the executor.
            if (count >= MAX_CACHE_SIZE) {
                reportImmediately()
            }
        }
    }

    fun reportImmediately(){
        // Can also be called directly; the single executor thread runs uploads one after another.
        executor.execute(::reportLogs)
    }

    private fun reportLogs(){
        synchronized(lock) {
            Log.i(TAG, "report: ")
            val logService = NetworkServiceFactory.create(appContext, LogService::class.java, LogService.BASE_CARMEN_URL)
            val list: List<LogBean>? = logDao?.query(5)
            if (list == null || list.isEmpty()) {
                Log.i(TAG, "天网日志为空，忽略")
                return
            }
            val json = Gson().toJson(list)

            try {
                // This call blocks while holding lock, so inserts queued on logThread wait until
                // the request returns; any thrown error is dropped and the rows stay for a later
                // report.
                val response = logService.report(json, ConfigCenter.getInstance().getAccessToken()).execute()
                if (!response.isSuccessful) return
                if (response.body() == null) return
                Log.i(TAG, "onReportResponse: ${response.body()}")
                if (response.body()!!.response) {
                    deleteAllLogs()
                }
            } catch (error: Throwable) {
                // ignore
            }
        }
    }

    private fun deleteAllLogs() {
        // This nests inside the lock that reportLogs already holds on the same thread, which JVM
        // monitors allow.
        synchronized(lock) {
            logDao!!.delete()
            val size = logDao!!.query(0).size
            Log.i("LogDao", "delete: now size $size")
        }
    }

    companion object {

        const val MAX_CACHE_SIZE = 5
        const val TAG = "SkyLogManager"

        private val instanceLazy = lazy {
            SkyLogManager()
        }

        @JvmStatic
        fun get() = instanceLazy.value

        private val executor = Executors.newFixedThreadPool(1)
    }
}
