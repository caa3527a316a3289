/*
 * Zips the app's log directory on a background thread and returns the archive path to Flutter for
 * the "archiveLogFiles" method. handleMethodCall builds a timestamped file name inside the zip
 * directory and starts a worker thread. The worker deletes that directory, compresses the logs to
 * the new path, and posts the answer to the main looper, where respondSuccess sends it. An
 * IOException during compression is still answered as success, but with a null path.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elvishew.xlog.LogUtils
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.utils.AppUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException

class INLoggerZipPathHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INLoggerZipHandler"

        /**
         * Runs on the worker thread. The zip directory is deleted recursively, with any earlier
         * archives in it, before the compression step writes to targetPath.
         */
        private fun compressAndRespond(
            targetDir: String,
            handler: INLoggerZipPathHandler,
            targetPath: String,
            result: MethodChannel.Result
        ) {
            try {
                // 将临时日志文件夹的缓存清理掉。
                File(targetDir).deleteRecursively()
                // 执行压缩
                LogUtils.compress(AppUtil.getLogsFileDir(handler.context), targetPath)
                // 回调 Flutter
                handler.postResult(result, targetPath)
            } catch (exc: IOException) {
                // 异常情况，回调空路径
                handler.postResult(result, null)
            }
        }

        private fun respondSuccess(result: MethodChannel.Result, path: String?) {
            // 回调 Flutter
            jsonSuccess(result, INChannelResult.success(path))
        }
    }

    override fun getMethodName(): String = "archiveLogFiles"

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A millisecond timestamp keeps successive archive names apart. At 1234 ms the name is
        // "/log-archived-1234.zip", and its leading slash joins it to the directory path on the
        // next lines.
        val fileName = "/log-archived-${System.currentTimeMillis()}.zip"
        val logDirectory = AppUtil.getLogsZipFileDir(context)
        val zipFilePath = "${logDirectory}${fileName}"

        // 开启独立线程压缩日志文件夹
        val handler = this
        val thread = Thread(Runnable { compressAndRespond(logDirectory, handler, zipFilePath, result) })
        thread.start()
    }

    /**
     * Flutter method results are answered on the platform main thread, so the worker thread hops
     * through a Handler bound to the main looper.
     */
    private fun postResult(result: MethodChannel.Result, path: String?) {
        Handler(Looper.getMainLooper()).post(Runnable { respondSuccess(result, path) })
    }
}
