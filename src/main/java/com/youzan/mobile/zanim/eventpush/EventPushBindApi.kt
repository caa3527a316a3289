/*
 * Declares the bind request that ApiFactory turns into a proxy call.
 */
package com.youzan.mobile.zanim.eventpush

import com.youzan.mobile.zanim.internal.RemoteProtocol
import com.youzan.mobile.zanim.internal.network.RequestBody
import com.youzan.mobile.zanim.internal.network.RequestChannel
import com.youzan.mobile.zanim.internal.network.RequestType
import io.reactivex.Observable

/**
 * The channel name that IMEventPush passes on every bind call.
 */
const val EVENT_PUSH_CHANNEL = "eventPush"

interface EventPushBindApi {

    @RequestType(reqType = RemoteProtocol.REQ_TYPE_BIND_EVENT_PUSH)
    fun bindPush(@RequestChannel channel: String,
                 @RequestBody requestBody: String): Observable<Any>
}
