/*
 * Shows this popup beside an anchor view at whichever of four corners fits on screen. LayoutHub
 * takes one snapshot of the screen size, the anchor's screen position and size, and the content
 * view's measured size. smartShow picks a Location from that snapshot, can set a matching
 * animation style, and then showAtAnchor turns the Location into absolute screen coordinates. A
 * content view must be set before smartShow, because LayoutHub measures it.
 */
package com.youzan.wantui.widget

import android.os.Build
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.youzan.wantui.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * @describe 智能PopWindow
 */
open class SmartPopWindow : PopupWindow {

    val context: Context

    /**
     * Location values are plain ints, matched by showAtAnchor and generateAnimation.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Location {
        companion object {
            const val BELOW_LEFT = 0
            const val BELOW_RIGHT = 1
            const val ABOVE_LEFT = 2
            const val ABOVE_RIGHT = 3
        }
    }

    constructor(context: Context) {
        this.context = context

        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        // The background drawable is set through super, so any override of setBackgroundDrawable
        // in a subclass is bypassed here.
        super.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.yzwidget_bg_smart_popwindow))
    }

    companion object {
        /**
         * Built once per show; its values go stale if the anchor or content changes afterwards.
         */
        class LayoutHub(anchor: View, window: PopupWindow) {
            val screenWidth: Int
            val screenHeight: Int
            val anchorX: Int
            val anchorY: Int
            val anchorWidth: Int
            val anchorHeight: Int
            val windowWidth: Int
            val windowHeight: Int
            @Location
            var gravity: Int = 0

            init {
                val windowManager = anchor.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                screenWidth = windowManager.defaultDisplay.width
                screenHeight = windowManager.defaultDisplay.height

                val location = IntArray(2)
                anchor.getLocationOnScreen(location)
                anchorX = location[0]
                anchorY = location[1]
                anchorWidth = anchor.width
                anchorHeight = anchor.height

                // Clipping is turned off on the window as a side effect, so coordinates outside
                // the screen are not adjusted.
                window.isClippingEnabled = false
                val contentView = window.contentView
                // window.width and window.height are layout values such as WRAP_CONTENT or a pixel
                // size; measureSpec turns each into a spec for measuring the content.
                contentView.measure(measureSpec(window.width), measureSpec(window.height))
                windowWidth = contentView.measuredWidth
                windowHeight = contentView.measuredHeight
            }

            private fun measureSpec(layoutParams: Int): Int {
                // For a fixed width of 300, getSize gives 300 and measureMode gives EXACTLY, so
                // the content is measured at exactly 300.
                val size = MeasureSpec.getSize(layoutParams)
                val mode = measureMode(layoutParams)
                return MeasureSpec.makeMeasureSpec(size, mode)
            }

            private fun measureMode(layoutParams: Int): Int {
                when (layoutParams) {
                    ViewGroup.LayoutParams.MATCH_PARENT -> return MeasureSpec.EXACTLY
                    ViewGroup.LayoutParams.WRAP_CONTENT -> return MeasureSpec.UNSPECIFIED
                    else -> return MeasureSpec.EXACTLY
                }
            }
        }
    }

    private fun showAtAnchor(anchor: View, layoutHub: LayoutHub, offsetX: Int, offsetY: Int) {
        // Starts at the anchor's bottom-left corner on screen.
        var x = layoutHub.anchorX
        var y = layoutHub.anchorY + layoutHub.anchorHeight

        when (layoutHub.gravity) {
            SmartPopWindow.Location.BELOW_LEFT -> {
                x += offsetX
                y += offsetY
            }

            SmartPopWindow.Location.BELOW_RIGHT -> {
                // Right-aligns the window with the anchor: with anchorX 500, anchorWidth 100,
                // windowWidth 300 and offsetX 0, x is 300, so the right edge lands at 600.
                x -= offsetX + (layoutHub.windowWidth - layoutHub.anchorWidth)
                y += offsetY
            }

            SmartPopWindow.Location.ABOVE_LEFT -> {
                x += offsetX
                // Moves up past the anchor and the window, so the window's bottom sits offsetY
                // above the anchor's top.
                y -= offsetY + (layoutHub.windowHeight + layoutHub.anchorHeight)
            }

            SmartPopWindow.Location.ABOVE_RIGHT -> {
                x -= offsetX + (layoutHub.windowWidth - layoutHub.anchorWidth)
                y -= offsetY + (layoutHub.windowHeight + layoutHub.anchorHeight)
            }
        }

        this.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    @StyleRes
    fun generateAnimation(location: Int): Int {
        // Unknown values fall back to the below-left style.
        when (location) {
            SmartPopWindow.Location.BELOW_LEFT -> return R.style.yzwidget_pop_below_left

            SmartPopWindow.Location.BELOW_RIGHT -> return R.style.yzwidget_pop_below_right

            SmartPopWindow.Location.ABOVE_LEFT -> return R.style.yzwidget_pop_above_left

            SmartPopWindow.Location.ABOVE_RIGHT -> return R.style.yzwidget_pop_above_right

            else -> return R.style.yzwidget_pop_below_left
        }
    }

    fun smartShow(anchor: View) {
        val resources = anchor.context.resources
        // Default vertical gap between the anchor and the popup.
        val offsetY = resources.getDimensionPixelOffset(R.dimen.dp_8)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设定ShadowOutline
            contentView?.outlineProvider = ShadowOutlineProvider()
            contentView?.clipToOutline = true
            elevation = resources.getDimension(R.dimen.dp_10)
        }

        update()
        // No horizontal offset, and animation is on.
        smartShow(anchor, 0, offsetY, true)
    }

    fun smartShow(anchor: View, offsetX: Int, offsetY: Int, animation: Boolean) {
        val layoutHub = LayoutHub(anchor, this)

        // Stays BELOW_LEFT if no branch below matches, even when space is short.
        var gravity = SmartPopWindow.Location.BELOW_LEFT
        // Example: screen 1080x1920, anchor at (900,1700) sized 100x100, window 300x400, offsetY
        // 24. The right space is 180, below 300, so this branch runs. ABOVE_LEFT fails the
        // right-space check, and BELOW_RIGHT fails because 120 below is under 424. ABOVE_RIGHT
        // matches, since 1000 > 300 and 1700 ≥ 424.
        if (layoutHub.screenWidth - layoutHub.anchorX < layoutHub.windowWidth + offsetX
                || layoutHub.screenHeight - (layoutHub.anchorY + layoutHub.anchorHeight) < layoutHub.windowHeight + offsetY) {// 右边或下边空间不够
            if (layoutHub.screenWidth - layoutHub.anchorX >= layoutHub.windowWidth + offsetX
                    && layoutHub.anchorY >= layoutHub.windowHeight + offsetY) {
                gravity = SmartPopWindow.Location.ABOVE_LEFT
            } else if (layoutHub.anchorX + layoutHub.anchorWidth > layoutHub.windowWidth + offsetX
                    && layoutHub.screenHeight - (layoutHub.anchorY + layoutHub.anchorHeight) >= layoutHub.windowHeight + offsetY) {
                gravity = SmartPopWindow.Location.BELOW_RIGHT
            } else if (layoutHub.anchorX + layoutHub.anchorWidth > layoutHub.windowWidth + offsetX
                    && layoutHub.anchorY >= layoutHub.windowHeight + offsetY) {
                gravity = SmartPopWindow.Location.ABOVE_RIGHT
            }
        }

        // showAtAnchor reads the position from here.
        layoutHub.gravity = gravity

        if (animation) {
            // Set before showing so the chosen style applies to this show.
            animationStyle = generateAnimation(gravity)
        }

        showAtAnchor(anchor, layoutHub, offsetX, offsetY)
    }
}
