/*
 * Binds the channel method "trackPageBegin" to the event id "enterpage"; everything else comes
 * from INTrackPageHandle.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

/**
 * 埋点之进入一个页面事件
 */
class INTrackPageBeginHandler(context: Context) : INTrackPageHandle(context) {

    override fun getMethodName() = "trackPageBegin"

    override fun getEventId() = "enterpage"
}
