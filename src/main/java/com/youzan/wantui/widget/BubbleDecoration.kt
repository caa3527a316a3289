/*
 * RecyclerView decoration that reserves space under each item and, for the VERTICAL orientation,
 * draws a divider across the list inset by dp_12 on both sides. No divider exists until
 * DividerItemDecoration or setDrawable supplies one. Until then the offsets are zero and nothing
 * is drawn.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R

class BubbleDecoration(private val context: Context, orientation: Int) : RecyclerView.ItemDecoration() {

    private val tag = "DividerItem"
    private val attrs = intArrayOf(android.R.attr.listDivider)
    var HORIZONTAL: Int = 0
        private set
    val VERTICAL = 1
    private var divider: Drawable? = null
    private var orientation: Int = 0

    private val bounds = Rect()

    /**
     * The clip keeps drawing within the inset width and the padded height. Children 0 through
     * childCount-2 get a line, so the last visible child has space reserved but no divider.
     */
    private fun drawDividers(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val left = context.resources.getDimension(R.dimen.dp_12).toInt()
        val right = parent.width - context.resources.getDimension(R.dimen.dp_12).toInt()
        canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        val count = parent.childCount
        for (i in 0 until count-1) {
            val child = parent.getChildAt(i)
            // Bounds of the child including its decorations and margins
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // Adding translationY keeps the divider attached to its item while the item animates.
            val bottom = bounds.bottom + Math.round(child.translationY)
            // The divider fills the bottom intrinsicHeight pixels of the decorated bounds, which
            // is the offset that getItemOffsets reserved.
            val top = bottom - divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    init {
        this.orientation = orientation
    }

    /**
     * An ordinary method, not a constructor: it must be called explicitly to load the theme's
     * listDivider drawable and to validate the orientation.
     */
    fun DividerItemDecoration(context: Context, orientation: Int) {

        val a = context.obtainStyledAttributes(attrs)
        divider = a.getDrawable(0)
        if (divider == null) {
            Log.w(tag, "@android:attr/listDivider was not set in the theme used for this "
                    + "DividerItemDecoration. Please set that attribute all call setDrawable()")
        }
        a.recycle()
        setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        // Only 0 and 1 are accepted; the value passed to the primary constructor does not go
        // through this check.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        } else {
            // HORIZONTAL reserves width to the right of each item, while onDraw draws only for
            // VERTICAL.
            outRect.set(0, 0, divider!!.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }

        if (parent.layoutManager != null && divider != null) {
            if (orientation == VERTICAL) {
                drawDividers(c, parent)
            }
        }
    }

}
