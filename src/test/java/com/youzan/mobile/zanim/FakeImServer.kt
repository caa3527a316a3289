package com.youzan.mobile.zanim

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

/**
 * The IM server on 127.0.0.1, speaking the line protocol: answers auth (7), ping (1) and event-push
 * binding (101), records every request and can push lines or drop the connection.
 */
class FakeImServer : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val gson = Gson()
    val port: Int get() = server.localPort
    val requests = LinkedBlockingQueue<JsonObject>()
    @Volatile var connections = 0
    @Volatile private var socket: Socket? = null
    @Volatile private var writer: PrintWriter? = null
    /** Status answered to auth (7); anything but 0 refuses it. */
    @Volatile var authStatus = 0
    /** Status answered to reqType 101; an empty body goes with a failure. */
    @Volatile var bindStatus = 0

    init {
        Thread {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (e: Exception) { break }
                connections++
                socket = s
                writer = PrintWriter(s.getOutputStream(), true)
                serve(s, writer!!)
            }
        }.apply { isDaemon = true }.start()
    }

    private fun serve(s: Socket, out: PrintWriter) {
        try {
            val reader = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
            while (true) {
                val line = reader.readLine() ?: break
                val request = gson.fromJson(line, JsonObject::class.java)
                requests.add(request)
                val reqType = request.get("reqType").asInt
                when (reqType) {
                    7 -> reply(out, request, authStatus, "{\"admin_id\":\"1\",\"kdt_id\":\"2\"}")
                    1 -> reply(out, request, 0, "")
                    101 -> reply(out, request, bindStatus, if (bindStatus == 0) "{}" else "")
                }
            }
        } catch (ignored: Exception) {
        }
    }

    private fun reply(out: PrintWriter, request: JsonObject, status: Int, body: String) {
        val response = JsonObject()
        response.addProperty("version", 8)
        response.addProperty("reqType", request.get("reqType").asInt)
        response.addProperty("reqId", request.get("reqId").asString)
        response.addProperty("requestChannel", request.get("requestChannel")?.asString ?: "")
        response.addProperty("body", body)
        response.addProperty("status", status)
        out.print(gson.toJson(response) + "\r\n")
        out.flush()
    }

    /** Sends a server-initiated line of this reqType with a JSON body. */
    fun push(reqType: Int, body: String) {
        val line = JsonObject()
        line.addProperty("version", 8)
        line.addProperty("reqType", reqType)
        line.addProperty("reqId", "")
        line.addProperty("requestChannel", "")
        line.addProperty("body", body)
        line.addProperty("status", 0)
        writer?.apply { print(gson.toJson(line) + "\r\n"); flush() }
    }

    fun dropConnection() {
        socket?.close()
    }

    /** The next request of this reqType, idling the main looper for up to 10 s. */
    fun awaitRequest(reqType: Int): JsonObject {
        var found: JsonObject? = null
        idleUntil { generateSequence { requests.poll() }.firstOrNull { it.get("reqType").asInt == reqType }?.also { found = it } != null }
        return found ?: throw AssertionError("no request of type $reqType")
    }

    override fun close() {
        server.close()
        socket?.close()
    }
}
