/*
 * Binds the channel method "trackPageEnd" to the event id "leavepage" and reuses INTrackPageHandle
 * for the rest.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

/**
 * 埋点之离开一个页面事件
 */
class INTrackPageEndHandler(context: Context) : INTrackPageHandle(context) {

    override fun getMethodName() = "trackPageEnd"

    override fun getEventId() = "leavepage"
}
