package com.youzan.mobile.zanim.internal.network

interface OnConnectStateChangedListener {
    /**
     * @param state     {@link #CONNECTING}, {@link #CONNECTED}, {@link #DISCONNECTED}
     * @param code      detailed information
     */
    fun onStateChanged(state: Int, code: Int, message: String)

    companion object {
        const val CONNECTING = 0x00
        const val CONNECTED = 0x01
        const val DISCONNECTED = 0x02
    }
}
