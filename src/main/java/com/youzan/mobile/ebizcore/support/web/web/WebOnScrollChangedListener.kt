/*
 * Callback that receives four integer scroll values: two named as offsets and two as their
 * changes.
 */
package com.youzan.mobile.ebizcore.support.web.web

interface WebOnScrollChangedListener {

    fun onScroll(dx: Int, dy: Int, dxChange: Int, dyChange: Int)
}
