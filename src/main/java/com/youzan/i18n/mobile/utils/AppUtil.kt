/*
 * Answers small app-level questions from a Context or the OS: where log files and zipped logs
 * live, a process's name read from /proc, and whether the app is a debuggable build.
 */
package com.youzan.i18n.mobile.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object AppUtil {
    fun getLogsFileDir(context: Context): String {
        return context.filesDir.path + "/allValuesLogs"
    }

    fun getLogsZipFileDir(context: Context): String {
        return context.cacheDir.path + "/allValuesLogsZip"
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, and the trim strips the NUL and whitespace
     * padding at both ends. Any failure, including an unreadable or empty file, ends in the catch
     * and returns null.
     */
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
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
        return null
    }

    fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
