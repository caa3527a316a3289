/*
 * Discards errors from the shared push subscription in IMEventPush.
 */
package com.youzan.mobile.zanim.eventpush

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
