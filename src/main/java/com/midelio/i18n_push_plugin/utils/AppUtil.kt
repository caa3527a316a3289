/*
 * Stateless helpers that read app and process facts from a Context. They report the debuggable
 * flag, build the log and log-zip directory paths, read a process name from /proc, decide whether
 * init should run, and fetch the app's launch intent.
 */
package com.midelio.i18n_push_plugin.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object AppUtil {
    fun isApkInDebug(context: Context): Boolean {
        return try {
            // The debuggable bit comes from the manifest flags of the running package.
            val info = context.applicationInfo
            (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            // Any failure is reported as non-debug.
            false
        }
    }

    fun getLogsFileDir(context: Context): String {
        return context.filesDir.path + "/i18nPushLogs"
    }

    fun getLogsZipFileDir(context: Context): String {
        // The cache directory can be cleared by the system, so zipped logs here are disposable.
        return context.cacheDir.path + "/i18nPushLogsZip"
    }

    /**
     * @return Return the name of the current process, return null if failed.
     */
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // /proc/<pid>/cmdline holds the command line with NUL separators and no newline, so
            // readLine returns the whole buffer.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // Trimming every char at or below space strips the trailing NUL padding along with
                // ordinary whitespace.
                processName = processName.trim { it <= ' ' }
            }
            // This is null when the file is empty.
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // This is reached only after an exception, because the try block always returns.
        return null
    }

    fun shouldInit(context: Context): Boolean {
        // When no ActivityManager is available, the method answers true.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return true
        val processInfos = am.runningAppProcesses
        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            // The result is false only when an entry has this pid and its name equals the package
            // name; otherwise it stays true.
            if (info.pid == myPid && mainProcessName == info.processName) {
                return false
            }
        }
        return true
    }

    fun getLaunchIntent(context: Context): Intent? {
        val packageName = context.packageName
        // This is null when the package has no launcher activity.
        return context.packageManager.getLaunchIntentForPackage(packageName)
    }
}
