/*
 * Measures each child against a space shrunk by a fixed share of the screen, chosen by the child's
 * dialog type, and otherwise behaves like a FrameLayout. Its own LayoutParams carry that type from
 * XML. The layout-params overrides make every child end up with that class, which
 * measureChildWithMargins relies on when it casts.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.youzan.wantui.R

class MockDialogLayout : FrameLayout {


    /**
     * 根据对话框类型扣除屏幕宽高的一定比例后测量子View
     */
    override fun measureChildWithMargins(
        child: View?, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // The cast holds because checkLayoutParams rejects other params, so ViewGroup converts
        // them through generateLayoutParams when a child is added; child must not be null.
        val lp = child!!.layoutParams as LayoutParams
        val screenHeight = resources.displayMetrics.heightPixels
        val screenWidth = resources.displayMetrics.widthPixels
        // Width reserve is 0.687 of the screen for SMALL and 0.5 for every other type, the gray
        // ones included; a 1080 px screen with SMALL gives 741 after toInt truncates.
        val screenWidthMinusMargin =
            (when (lp.dialogType) {
                LayoutParams.DIALOG_TYPE_BIG -> screenWidth * 0.5
                LayoutParams.DIALOG_TYPE_SMALL -> screenWidth * 0.687
                else -> screenWidth * 0.5
            }).toInt()
        // Height reserve is 0.148 for BIG and BIG_GRAY, 0.345 for SMALL and SMALL_GRAY, and 0.074
        // for any other value; a 1920 px screen with BIG gives 284.
        val screenHeightMinusMargin = (when (lp.dialogType) {
            LayoutParams.DIALOG_TYPE_BIG, LayoutParams.DIALOG_TYPE_BIG_GRAY -> screenHeight * 0.148
            LayoutParams.DIALOG_TYPE_SMALL, LayoutParams.DIALOG_TYPE_SMALL_GRAY -> screenHeight * 0.345
            else -> screenHeight * 0.074
        }).toInt()

        // The reserve comes from the screen metrics, not the parent size, and counts as used
        // space; with an exact 1080 px parent and SMALL, a MATCH_PARENT child gets 1080 - 741 =
        // 339 px, never below zero.
        val childWidthMeasureSpec =
            getChildMeasureSpec(
                parentWidthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + screenWidthMinusMargin + widthUsed,
                lp.width
            )
        val childHeightMeasureSpec =
            getChildMeasureSpec(
                parentHeightMeasureSpec,
                paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + screenHeightMinusMargin + heightUsed,
                lp.height
            )
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }


    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    public override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        return LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
        return LayoutParams(context, attrs)
    }

    /**
     * Copies keep size and margins but start at DIALOG_TYPE_BIG, because only the attribute
     * constructor assigns dialogType.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        when (lp) {
            is LayoutParams -> return LayoutParams(lp)
            else -> {
                // Foreign params first pass through FrameLayout's conversion, then get wrapped.
                return LayoutParams(super.generateLayoutParams(lp))
            }
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    class LayoutParams : FrameLayout.LayoutParams {

        companion object {
            const val DIALOG_TYPE_BIG = 1
            const val DIALOG_TYPE_SMALL = 2
            const val DIALOG_TYPE_BIG_GRAY = 3
            const val DIALOG_TYPE_SMALL_GRAY = 4
        }

        /**
         * 当前Dialog类型
         */
        var dialogType = DIALOG_TYPE_BIG
            private set

        // Reads yzwidget_dialogType, with BIG when absent; the TypedArray is recycled once the
        // value is taken.
        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
            val ta =
                context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_MockDialog)
            dialogType = ta.getInt(
                R.styleable.yzwidget_MockDialog_yzwidget_dialogType,
                DIALOG_TYPE_BIG
            )
            ta.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(width: Int, height: Int, gravity: Int) : super(width, height, gravity)

        constructor(source: ViewGroup.LayoutParams?) : super(source)

        constructor(source: ViewGroup.MarginLayoutParams?) : super(source)
    }

}
