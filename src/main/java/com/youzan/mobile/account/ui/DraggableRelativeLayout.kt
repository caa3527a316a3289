/*
 * A RelativeLayout the user drags sideways by changing translationX, which stays between 0 and the
 * parent's width minus its own. Touch-down records the start point and bounds and calls startDrag.
 * Each move calls drag with the new offset, and up or cancel calls endDrag. After forbidSliding,
 * touches are swallowed until resumeSliding is called.
 */
package com.youzan.mobile.account.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi

class DraggableRelativeLayout : RelativeLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    private var startMoveX: Float = 0.toFloat()
    private var viewWidth = -1f
    private var xMax = -1f
    private var dragListener: SlideSquareFragment.DragListener? = null
    private var canSlide = true
    fun resumeSliding() {
        canSlide = true
    }
    fun forbidSliding() {
        canSlide = false
    }
    fun setOnDragListener(dragListener: SlideSquareFragment.DragListener) {
        this.dragListener = dragListener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        // While sliding is forbidden, touches are consumed so nothing beneath reacts.
        if (!canSlide) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startMoveX = event.x
                viewWidth = width.toFloat()
                // The parent must be a ViewGroup; a parent 300 wide and a view 60 wide give xMax
                // 240.
                xMax = (parent as ViewGroup).width.toFloat() - viewWidth
                dragListener?.startDrag()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dir = event.x > startMoveX
                // A move that pushes further past an edge is consumed without moving the view.
                if (x < 0 && !dir) {
                    return true
                }
                if (x > xMax && dir) {
                    return true
                }
                // Since x is left plus translationX, this adds the finger's shift to the current
                // translation; event.x is measured inside the moving view, so each move adds only
                // a small step.
                var finalX = x + (event.x - startMoveX) - left
                finalX = if (finalX < 0) {
                    0f
                } else (if (finalX in 0f..xMax) finalX else xMax)
                setTranslationX(finalX)
                dragListener?.drag(getTranslationX())
                return true
            }
            // After endDrag, up and cancel still fall through to the default handling.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragListener?.endDrag()

        }

        return super.onTouchEvent(event)
    }
}
