/*
 * Connection state codes, each one above the previous, so IM_CONNECTING is 0 and IM_SERVER_INVALID
 * is 6.
 */
package com.youzan.mobile.zanim

/**
 * define client connection state
 */
object State {
    val IM_CONNECTING = 0
    val IM_CONNECTED = IM_CONNECTING + 1
    val IM_DISCONNECTED = IM_CONNECTED + 1
    val IM_AUTH_OK = IM_DISCONNECTED + 1
    val IM_AUTH_FAILED = IM_AUTH_OK + 1
    /**
     * 帐号在另一端上线
     */
    val IM_KICK_OFF = IM_AUTH_FAILED + 1
    val IM_SERVER_INVALID = IM_KICK_OFF + 1


}
