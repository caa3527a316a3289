package com.youzan.mobile.growinganalytics

import android.os.Looper
import android.os.Process
import java.security.MessageDigest

fun String.makeMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/**
 * Details of the crashing thread for crash reports.
 */
fun getThreadInfo(): Map<String, String>? {
    val thread = Thread.currentThread()
    return mapOf(
        "thread_name" to thread.name,
        "thread_id" to thread.id.toString(),
        "is_main_thread" to (Looper.myLooper() == Looper.getMainLooper()).toString()
    )
}

/**
 * Details of the crashing process for crash reports.
 */
fun getProcessInfo(): Map<String, String>? = mapOf(
    "process_id" to Process.myPid().toString(),
    "process_uid" to Process.myUid().toString()
)
