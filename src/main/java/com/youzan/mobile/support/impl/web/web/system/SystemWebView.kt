/*
 * A web view that, after the base class handles each scroll change, passes the new and old
 * horizontal and vertical offsets to one optional listener; a new listener replaces the old one,
 * and null stops the forwarding.
 */
package com.youzan.mobile.support.impl.web.web.system

import android.content.Context
import com.youzan.mobile.ebizcore.support.web.web.WebOnScrollChangedListener
import com.youzan.systemweb.YZBaseWebView

class SystemWebView(context: Context?) : YZBaseWebView(context) {
    private var scrollChangedListener: WebOnScrollChangedListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.onScroll( l,  t,  oldl,  oldt)
    }

    fun setWebOnScrollChangedListener(listener: WebOnScrollChangedListener?){
        this.scrollChangedListener = listener
    }
}
