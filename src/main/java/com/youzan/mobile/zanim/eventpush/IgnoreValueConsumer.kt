/*
 * Discards the value emitted by a successful event push bind.
 */
package com.youzan.mobile.zanim.eventpush

import io.reactivex.functions.Consumer

internal object IgnoreValueConsumer: Consumer<Any>{
    override fun accept(t: Any) {
    }
}
