/*
 * Wraps an InputStream as an OkHttp request body that copies it to the sink in reads of up to 2048
 * bytes, flushing and reporting the bytes sent against the declared size after each read.
 */
package com.youzan.mobile.zanuploader.tencent

import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

class ProgressRequestBody(
        private val mediaType: MediaType,
        private val contentSize: Long,
        private val progressUpdate: ((currentSize: Long, totalSize: Long) -> Unit)? = null,
        inputStream: InputStream
) : RequestBody() {
    private val bufferSize = 2048L
    private val source: BufferedSource = Okio.buffer(Okio.source(inputStream))

    override fun contentLength(): Long {
        return contentSize
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun writeTo(sink: BufferedSink) {
        var totalDuration = 0L
        do {
            // After the last read returns -1 the loop still flushes and reports once more, so the
            // callback repeats the final total.
            val bytesReadCount = source.read(sink.buffer(), bufferSize).also {
                if (it != -1L) totalDuration += it
            }
            sink.flush()

            progressUpdate?.invoke(totalDuration, contentLength())
        } while (bytesReadCount != -1L)
    }

}
