/*
 * Reads the socket input line by line on the Channel's executor thread and passes each line to
 * every parser in list order. The loop ends at end of stream or on any exception. Unless quit was
 * called first, the listener is then told why.
 */
package com.youzan.mobile.zanim.internal.network

import android.util.Log
import java.io.IOException
import okio.BufferedSource

internal class StreamWorker constructor(private val source: BufferedSource,
                                        private val parsers: List<Parser>,
                                        private var listener: StreamListener?) : Runnable {
    /**
     * Volatile because quit runs on a different thread from run.
     */
    @Volatile
    private var quitRequested: Boolean = false

    internal interface StreamListener {
        fun streamClosed(e: Exception)
    }

    private fun notifyStreamClosed(e: Exception) {
        if (!this.quitRequested) {
            Log.e(TAG, "Stream Closed", e)
            listener?.streamClosed(e)
        }
    }

    fun quit() {
        this.quitRequested = true
        // Closing the source unblocks a pending readUtf8Line, which then throws and ends the loop
        // without notifying the listener.
        closeQuietly(source)
    }

    override fun run() {
        var running = true
        while (running) {
            try {
                val line = source.readUtf8Line()
                if (line != null) {
                    // An exception from a parser also ends the loop, through the catch below.
                    parsers.forEach { it.parse(line) }
                } else {
                    // readUtf8Line returns null only at end of stream, meaning the peer closed the
                    // connection.
                    running = false
                    notifyStreamClosed(IOException("Remote Socket Closed, read null"))
                }

            } catch (e: Exception) {
                running = false
                Log.e(TAG, "IOException", e)
                notifyStreamClosed(e)
            }
        }
        closeQuietly(source)
    }

    companion object {
        val TAG = "ZanIM"
    }
}
