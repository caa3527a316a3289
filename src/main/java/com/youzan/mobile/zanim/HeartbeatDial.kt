package com.youzan.mobile.zanim

/**
 * What Heartbeat drives: a ping per beat, and breakDown once too many pings went unanswered.
 */
interface HeartbeatDial {
    fun ping()

    fun breakDown()
}
