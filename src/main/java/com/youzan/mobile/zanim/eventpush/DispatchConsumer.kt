/*
 * Wraps a Kotlin function as an RxJava Consumer so that IMEventPush can pass its dispatch method
 * to subscribe.
 */
package com.youzan.mobile.zanim.eventpush

import com.youzan.mobile.zanim.model.EventPush
import io.reactivex.functions.Consumer

internal class DispatchConsumer(private val function: (EventPush) -> Unit) : Consumer<EventPush> {
    override fun accept(t: EventPush) {
        function(t)
    }
}
