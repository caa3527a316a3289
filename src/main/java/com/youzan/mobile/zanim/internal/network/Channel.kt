/*
 * Manages one TCP connection. connect opens the socket with a 5-second timeout, wraps it in Okio
 * buffered streams, and hands the read side to a StreamWorker on a private single-thread executor;
 * that worker passes each received line to the registered parsers. write sends bytes on the
 * caller's thread through the buffered sink. Results and failures are reported to the one
 * OnConnectStateChangedListener as a state plus a ConnectionCode. The connected flag gates
 * connect, write and close, so only a connected channel is closed and only an unconnected one
 * connects.
 */
package com.youzan.mobile.zanim.internal.network

import android.net.TrafficStats
import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

internal class Channel : Closeable, StreamWorker.StreamListener {
    private lateinit var rawSocket: Socket
    private lateinit var stream: StreamWorker
    private var sink: BufferedSink? = null
    private var source: BufferedSource? = null
    /**
     * Single thread, so a StreamWorker submitted by a later connect starts only after the previous
     * worker's run loop has ended.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * StreamWorker receives this same list instance, so parsers added or removed after connect
     * affect the running reader.
     */
    private val parsers = ArrayList<Parser>()
    private var connected: Boolean = false

    private var connectionStateListener: OnConnectStateChangedListener? = null

    /**
     * Called from the reader thread when its loop ends without quit being requested. It only
     * notifies the listener and does not change connected, so close is still needed to release the
     * socket.
     */
    override fun streamClosed(e: Exception) {
        connectionStateListener?.onStateChanged(
                OnConnectStateChangedListener.DISCONNECTED,
                ConnectionCode.READ_EXCEPTION,
                "streamClosed: ${e.message}"
                                               )
    }

    fun addParser(parser: Parser) {
        parsers.add(parser)
    }

    override fun close() {
        // The flag is read and cleared first, so a repeated close, or one before any successful
        // connect, is logged and does nothing.
        val isQuit = connected
        connected = false

        if (!isQuit) {
            Log.i(
                    TAG, "channel close error: isConnected = $connected")
            return
        }

        // quit marks the worker as stopping before closing the source, so the read failure this
        // causes is not reported as a disconnect.
        stream.quit()

        closeQuietly(sink)
        closeQuietly(rawSocket)
    }

    @Throws(IOException::class)
    fun connect(address: String, port: Int) {
        if (connected) {
            Log.i(
                    TAG, "channel connect error: isConnected = $connected")
            return
        }

        try {
            rawSocket = Socket()

            // Tags sockets created on this thread for Android traffic accounting, using a random
            // tag on each connect; the finally block clears it.
            TrafficStats.setThreadStatsTag(Random().nextInt())

            // Blocks for up to 5000 ms; a timeout surfaces as SocketTimeoutException.
            rawSocket.connect(InetSocketAddress(address, port), 5000)

            sink = Okio.buffer(Okio.sink(rawSocket))
            source = Okio.buffer(Okio.source(rawSocket))

            // Set only after both buffered streams exist, because write trusts this flag before
            // using sink.
            connected = true

            Log.d(TAG, "Connect Success")

            // CONNECTED is reported before the StreamWorker is created, so incoming lines are not
            // parsed until this callback returns.
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.CONNECTED,
                    ConnectionCode.SUCCESS,
                    "connect success"
                                                   )
            stream = StreamWorker(source!!, parsers, this)

            executor.submit(stream)

        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException, so this handler must come
            // before the IOException one. Here only the listener is notified.
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.DISCONNECTED,
                    ConnectionCode.CONN_TIME_OUT,
                    "Socket Connected timeout: ${e.message}"
                                                   )
        } catch (e: IOException) {
            Log.e(
                    TAG, "Connect Occured IOException", e)
            // Closes the buffered streams opened before the failure; connected stays false.
            closeQuietly(sink)
            closeQuietly(source)
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.DISCONNECTED,
                    ConnectionCode.CONN_IO_EXCEPTION,
                    "Connect IOException: ${e.message}"
                                                   )
        } catch (e: SecurityException) {
            Log.e(
                    TAG, "Connect Occured SecurityException", e)
            closeQuietly(sink)
            closeQuietly(source)
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.DISCONNECTED,
                    ConnectionCode.CONN_SECUTIRY_EXCEPTION,
                    "Connect SecurityException: ${e.message}"
                                                   )
        } catch (e: Exception) {
            Log.e(
                    TAG, "Connect Occured SecurityException", e)
            closeQuietly(sink)
            closeQuietly(source)
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.DISCONNECTED,
                    ConnectionCode.UNKNOWN_EXCEPTION,
                    "Connect exception ${e.javaClass.simpleName}: ${e.message}"
                                                   )
        } finally {
            if (rawSocket != null) {
                TrafficStats.clearThreadStatsTag()
            }
        }
    }

    fun isConnected() = connected

    fun removeParser(parser: Parser) {
        parsers.remove(parser)
    }

    fun setOnConnectionStateChangedListener(listener: OnConnectStateChangedListener) {
        connectionStateListener = listener
    }

    /**
     * Runs on the caller's thread, which is CommandCenter's command executor when called from
     * there. Data is dropped with only a log line while not connected.
     */
    fun write(data: ByteArray) {
        if (!connected) {
            Log.i(
                    "ZanIM", "write: socket connection not ready; return")
            return
        }
        try {
            if (sink == null) {
                Log.i(
                        "ZanIM", "sink == null")
            }
            sink?.write(data)
            // Flushes on every call so each message leaves at once instead of waiting in Okio's
            // buffer.
            sink?.flush()
        } catch (e: IOException) {
            Log.e(TAG, "IOException", e)
            // Only IOException is reported here; any other exception propagates to the caller.
            connectionStateListener?.onStateChanged(
                    OnConnectStateChangedListener.DISCONNECTED,
                    ConnectionCode.WRITE_IO_EXCEPTION,
                    "write IOException: ${e.message}"
                                                   )
        }
    }

    companion object {
        val TAG = "ZanIM"
    }
}
