/*
 * A swipe-to-refresh container that lets a callback decide whether its child can still scroll up,
 * and that stops intercepting a gesture once it turns mostly horizontal. ACTION_DOWN records the
 * start point and clears the block flag, ACTION_MOVE may set the flag, and ACTION_UP or
 * ACTION_CANCEL clears it again, so each gesture is judged on its own.
 */
package com.youzan.mobile.support.impl.web.web.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class EbizWebSwipeRefreshLayout(context: Context, attrs: AttributeSet) :
    SwipeRefreshLayout(context, attrs) {
    private var initialY: Float = 0f
    private var initialX: Float = 0f
    private var canChildScrollUpCallback: CanChildScrollUpCallback? = null
    private var touchSlop = 0
    private var swipeBlocked = false //无需刷新
    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    /**
     * When a callback is set it alone decides, and a true result keeps the refresh pull from
     * starting; otherwise the default check on the child applies.
     */
    override fun canChildScrollUp(): Boolean {
        val callback = canChildScrollUpCallback
        return if (callback != null) {
            return callback.canSwipeRefreshChildScrollUp()
        } else {
            super.canChildScrollUp()
        }
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                initialY = ev.y
                initialX = ev.x
                swipeBlocked = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (swipeBlocked) {//无需刷新
                    return false
                }
                val currentY = ev.y
                val currentX = ev.x

                val xDiff = abs(currentX - initialX)
                val yDiff = abs(currentY - initialY)

                // Example: with a slop of 8, a move of 20 px sideways and 5 px down blocks
                // interception for the rest of the gesture, while 5 px sideways stays inside the
                // slop and never does.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    swipeBlocked = true
                    return false
                }

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                swipeBlocked = false
            }
        }

        // Moves that stay mostly vertical, and all other actions, fall through to the default
        // pull-to-refresh handling.
        return super.onInterceptTouchEvent(ev)
    }


    interface CanChildScrollUpCallback {
        fun canSwipeRefreshChildScrollUp(): Boolean
    }


    fun setCanChildScrollUpCallback(canChildScrollUpCallback: CanChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback
    }
}
