package com.youzan.mobile.zanim.internal.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.youzan.mobile.zanim.internal.RemoteProtocol

/**
 * Logs each protocol line's direction (incoming when true) and the name of its reqType, not its
 * body, which may carry the auth token. It never throws, since a throw would end the read or write
 * loop that calls it.
 */
internal class ProtocolParser(private val gson: Gson, private val incoming: Boolean) : Parser {

    override fun parse(data: String) {
        try {
            val line = gson.fromJson(data.trim(), JsonObject::class.java)
            val reqType = line?.get("reqType")?.asInt
            val name = if (reqType == null) "unknown" else RemoteProtocol.protocolMessage(reqType)
            Log.d("ZanIM", "${if (incoming) "<-" else "->"} [$name] reqId=${line?.get("reqId")}")
        } catch (e: Exception) {
            Log.d("ZanIM", "${if (incoming) "<-" else "->"} [unparsable] ${data.length} chars")
        }
    }
}
