/*
 * When a bind fails, removes that key's entry so a new registration of the key starts over.
 */
package com.youzan.mobile.zanim.eventpush

import io.reactivex.functions.Consumer

internal class RemoveOnErrorConsumer(private val key: String) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        IMEventPush.registerMap.remove(key)
    }
}
