/*
 * A tab strip for a data picker: setTabs stores a list of tab titles and states, rebuilds one
 * TextView per entry inside tab_wrapper and then selects the last tab. Selection always goes
 * through select, which posts work so that it runs after layout; it clamps selectedIndex, slides
 * tab_indicator to centre it under the chosen tab and scrolls tab_scrollview so the tab is on
 * screen. Clicking a tab notifies onTabClickListener, swaps the colours of the old and new tab and
 * calls select. The first indicator move jumps without animation.
 */
package com.youzan.wantui.widget.datapicker

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.youzan.wantui.R
import kotlinx.android.synthetic.main.yzwidget_data_picker_tab.view.*

/**
 * description: 标签栏
 */
class PickerTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Default indicator animation length in milliseconds, used when select is called without a
    // delay.
    private val animationDuration: Long = 300

    // 首次移动指示器时不做动画
    private var pendingInitialSelect = true

    var onTabClickListener: OnTabClickListener? = null
    @Keep
    data class TabData(
        var tabState: TabState,
        var tabTitle: String
    )

    private inner class TabClickListener(
        private val index: Int,
        private val data: TabData,
        private val layout: PickerTabLayout
    ) : OnClickListener {

        /**
         * Clicking the tab that is already selected does nothing, so the listener is only notified
         * on a real change.
         */
        override fun onClick(view: View) {
            // 避免重复点击
            if (layout.selectedIndex != index) {
                // 回调
                if (null != onTabClickListener) {
                    onTabClickListener?.onTabClick(view, data, index)
                }
                // 更新UI
                layout.updateTabColors(layout.selectedIndex, index)
                // 改变指示器
                layout.select(index)
            }
        }
    }

    // Read once, on first use, and then cached, so later display width changes are not seen.
    private val screenWidthLazy: Lazy<Int> = kotlin.lazy {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        outMetrics.widthPixels
    }

    private val mScreenWidth: Int by screenWidthLazy

    enum class TabState {
        HINT,
        SELECTED
    }

    private var selectedIndex: Int = 0

    //tab 字数
    var maxEms = 7

    private var tabs: MutableList<TabData> = ArrayList()


    private fun initViews() {
        // The init block runs after the fields above are set, so tabs is still empty here and no
        // tab views are created yet.
        inflate(context, R.layout.yzwidget_data_picker_tab, this)
        populateTabs()
        post{
            // select posts again, so the initial move runs two message-loop passes later, with a
            // zero delay.
            select(0,0)
        }
    }

    private fun createTabView(): TextView {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.yzwidget_data_picker_tab_item, tab_wrapper, false) as TextView
        view.maxEms = maxEms
        tab_wrapper.addView(view)

        return view
    }

    private fun populateTabs() {

        tabs.forEachIndexed { index, data ->
            val view = createTabView()
            view.text = data.tabTitle
            when (data.tabState) {
                TabState.HINT -> {
                    // HINT gets the bold highlight colour, the same style updateTabColors gives to
                    // the tab just clicked.
                    view.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_mc4))
                    view.paint.isFakeBoldText = true
                }
                TabState.SELECTED -> {
                    view.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
                    view.paint.isFakeBoldText = false
                }
                else -> throw IllegalStateException("tab state error!")
            }
            view.setOnClickListener(TabClickListener(index, data, this))
        }
    }

    /**
     * click reset color from selectedIndex,index
     */
    private fun updateTabColors(selectedIndex: Int, index: Int) {
        (tab_wrapper.getChildAt(selectedIndex) as TextView).apply {
            setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
            paint?.isFakeBoldText = false
        }
        (tab_wrapper.getChildAt(index) as TextView).apply {
            setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_mc4))
            paint?.isFakeBoldText = true
        }
    }

    private fun reloadTabs() {
        // Old views are removed first, because populateTabs only appends.
        tab_wrapper.removeAllViews()
        populateTabs()
        // indicator 选中状态需要更新位置
        select(tabs.size - 1)
    }

    // Clamps selectedIndex into the child range and writes the result back; with no children it
    // ends at -1 and getChildAt returns null.
    private fun getTab(): View? {
        if (selectedIndex < 0) {
            selectedIndex = 0
        }
        if (selectedIndex >= tab_wrapper.childCount) {
            selectedIndex = tab_wrapper.childCount - 1
        }

        return tab_wrapper.getChildAt(selectedIndex)
    }

    private fun slideIndicator(delay: Long) {
        moveIndicator(delay)
    }

    private fun moveIndicator(delay: Long) {
        val tab = getTab()
        val tabLocation = IntArray(2)
        tab?.getLocationOnScreen(tabLocation)

        // left is relative to tab_wrapper. For example, left 200, width 120 and an indicator 40
        // wide give 200 + (120 - 40) / 2 = 240, which centres the indicator.
        val left = tab?.left ?: 0
        val width = tab?.measuredWidth ?: 0
        val targetX = left + (width - tab_indicator.measuredWidth).div(2);

        val animator = ObjectAnimator.ofFloat(
            tab_indicator, "translationX", tab_indicator.translationX, targetX.toFloat()
        )

        // Only the first move after construction jumps straight into place; later moves animate
        // for delay milliseconds from the current translationX.
        if (pendingInitialSelect) {
            pendingInitialSelect = false
            animator.duration = 0
        } else {
            animator.duration = delay
        }
        animator.start()
    }

    private fun scrollToTab() {
        val tab = getTab()
        val location = IntArray(2)
        tab?.getLocationOnScreen(location)

        // Screen coordinates are used here, unlike moveIndicator, to tell whether the tab is cut
        // off by the screen edge.
        val left = location[0]
        val right = location[0] + (tab?.measuredWidth ?: 0)

        val offset = resources.getDimensionPixelSize(R.dimen.yzwidget_address_picker_divider)

        if (left < 0) {
            tab_scrollview.smoothScrollBy(left - offset, 0)
        } else if (right > mScreenWidth) {
            // For example, right 1100, screen width 1080 and offset 10 scroll 30 pixels to the
            // right; a tab past the left edge scrolls left by its overshoot plus the offset.
            tab_scrollview.smoothScrollBy(right - mScreenWidth + offset, 0)
        }
    }

    fun select(index: Int, delay: Long = animationDuration) {

        // Posting lets tab views be laid out first, so their left and measured widths are valid.
        post {
            Log.i("PickerTabLayout", "select index = $index")

            selectedIndex = index

            slideIndicator(delay)
            scrollToTab()
        }
    }

    fun setTabs(tabs: MutableList<TabData>?) {
        // A null list is replaced by an empty one, which clears all tabs.
        this.tabs = tabs ?: ArrayList()
        reloadTabs()
    }


    init {
        initViews()
    }

    interface OnTabClickListener {
        fun onTabClick(tab: View, areaTab: TabData, index: Int)
    }

}
