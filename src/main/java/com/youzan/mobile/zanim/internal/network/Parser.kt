package com.youzan.mobile.zanim.internal.network

/**
 * Handed each line of the IM protocol.
 */
interface Parser {
    fun parse(data: String)
}
