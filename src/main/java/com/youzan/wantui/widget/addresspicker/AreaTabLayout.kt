/*
 * Shows an address picker's tab strip: a row of TextView tabs inside a horizontal scroll view,
 * with an indicator view that slides under the selected tab. setTabs replaces the tab list,
 * updateTabs matches the child views to it by reusing, inserting or trimming them, and then the
 * last tab is selected. select defers its work with post so that measured sizes and screen
 * positions exist; it moves the indicator and scrolls the selected tab into view. A tab click
 * notifies the listener, recolors the old and new tabs, then selects the clicked index, so
 * selectedIndex is shared by clicks, the indicator animation and scrolling.
 */
package com.youzan.wantui.widget.addresspicker

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.util.interpolator.BezierInterpolator

class AreaTabLayout : LinearLayout {
    companion object {
        /**
         * The hint tab; updateTabs compares its title against the last two tabs to decide when to
         * insert a new view instead of reusing one.
         */
        val DEFAULT_TAB = AreaTab(TabState.HINT, "请选择")
    }

    /**
     * Milliseconds used for indicator moves, tab slides and the default select duration.
     */
    private val animDuration = 200L
    /**
     * Applied as maxEms to every tab TextView created.
     */
    private var maxTabEms = 7
    /**
     * Set only inside select's posted block; not range-checked there, and out-of-range values make
     * the indicator step do nothing.
     */
    private var selectedIndex = 0
    private var tabs: List<AreaTab> = mutableListOf()
    private var tabClickListener: OnTabClickListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Computed once; the right visible edge in scrollToSelectedTab, which compares it with
     * on-screen tab coordinates.
     */
    private val screenWidth: Int by lazy {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        dm.widthPixels
    }

    /**
     * Makes the first indicator move a jump with zero duration, so the indicator does not slide in
     * from zero when first shown.
     */
    private var firstLayout: Boolean = true

    /**
     * Runs after the super constructor, and after the fields declared above are set, so updateTabs
     * sees an empty list and creates no tabs.
     */
    init {
        initView()
    }

    enum class TabState {
        HINT, SELECTED
    }

    @Keep
    data class AreaTab(var tabState: TabState, var tabTitle: String) {
        // Tabs are compared by title only
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as AreaTab
            return tabTitle == other.tabTitle
        }

        /**
         * Hashes the title only, to stay consistent with equals.
         */
        override fun hashCode(): Int = tabTitle.hashCode()
    }

    interface OnTabClickListener {
        fun onTabClick(tab: View, areaTab: AreaTab, index: Int)
    }

    /**
     * Example: tab on screen at left -30 with padding 8 scrolls by -38; a right edge at 1100 on a
     * 1080 screen scrolls by 28. With no tab view, the location stays zero and the width is 0, so
     * nothing scrolls.
     */
    private fun scrollToSelectedTab() {
        val selectedTab = getTabView(selectedIndex)
        val location = IntArray(2)
        selectedTab?.getLocationOnScreen(location)
        val scrollView = findViewById<HorizontalScrollView>(R.id.tab_scrollview)
        val left = scrollView.scrollX
        val tabLeft = location[0]
        val tabRight = tabLeft + (selectedTab?.measuredWidth ?: 0)
        val dividerPadding = resources.getDimensionPixelSize(R.dimen.yzwidget_address_picker_divider)
        when {
            tabLeft < 0 -> {
                scrollView.smoothScrollBy(tabLeft - dividerPadding, 0)
            }
            tabRight > screenWidth -> {
                scrollView.smoothScrollBy(tabRight - screenWidth + dividerPadding, 0)
            }
        }
    }

    private fun getTabView(position: Int): View? {
        val tabWrapper = findViewById<LinearLayout>(R.id.tab_wrapper)

        // Out-of-range positions, such as -1 for an empty list, give null.
        return if (position < 0 || position >= tabWrapper.childCount) null
        else tabWrapper.getChildAt(position)
    }

    private fun initView() {
        inflate(context, R.layout.yzwidget_data_picker_tab, this)

        updateTabs()

        // Posted so the first selection runs after layout, with zero duration.
        post {
            select(0, 0)
        }
    }

    private fun createTabView(title: CharSequence): TextView =
            (LayoutInflater.from(context).inflate(R.layout.yzwidget_data_picker_tab_item, findViewById(R.id.tab_wrapper), false) as TextView).apply {
                text = title
                maxEms = maxTabEms
            }

    /**
     * Syncs the tab views with the tab list.
     * When the last two tabs both carry the default title, a new view is inserted
     * in front of the existing one, which is moved aside by the new view's text width.
     */
    private fun updateTabs() {
        val len = tabs.size
        val tabWrapper = findViewById<LinearLayout>(R.id.tab_wrapper)

        for (i in 0 until len) {
            val tab = tabs[i]
            // Reuses the existing child at the same index when there is one.
            var tabView = tabWrapper.getChildAt(i) as? TextView

            val nextTab = if (i < len - 1) tabs[i + 1] else null

            if (tabView == null) {
                tabView = createTabView(tab.tabTitle)
                tabWrapper.addView(tabView)
            } else if (i == len - 2 && DEFAULT_TAB.tabTitle.equals(tab.tabTitle) && DEFAULT_TAB.tabTitle.equals(nextTab?.tabTitle)) {
                val newTab = createTabView(tab.tabTitle)
                val textWidth = newTab.paint.measureText(newTab.text.toString()).toInt()
                animateTabTo(animDuration, tabView, textWidth + tabWrapper.dividerPadding)
                tabWrapper.addView(newTab, i)
                tabView = newTab
            } else {
                tabView.text = tab.tabTitle
                tabView.requestLayout()
            }

            when (tab.tabState) {
                TabState.SELECTED -> {
                    tabView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
                    tabView.paint?.isFakeBoldText = false
                }
                TabState.HINT -> {
                    tabView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_mc4))
                    tabView.paint?.isFakeBoldText = true
                }
                else -> throw IllegalStateException("tab state error!")
            }

            // Replaced on every updateTabs pass, so the captured tab and index match the latest
            // list.
            tabView.setOnClickListener {
                tabClickListener?.onTabClick(it, tab, i)
                // Runs before select, while selectedIndex still holds the previous index, because
                // select updates it only in a posted block.
                updateTabColors(selectedIndex, i)
                select(i)
            }
        }

        /**
         * Remove views left over from earlier tabs
         */
        val tab = findViewById<LinearLayout>(R.id.tab_wrapper)
        // Removes the trailing children; index len is removed repeatedly because the later
        // children shift down. Example: 5 children and len 3 removes index 3 twice.
        with(tab) {
            if (len < childCount) {
                repeat(childCount - len) {
                    removeViewAt(len)
                }
            }
        }
    }

    private fun updateTabColors(oldSelectedIndex: Int, newSelectedIndex: Int) {
        val tabWrapper = findViewById<LinearLayout>(R.id.tab_wrapper)
        // The new index must hold a TextView child; a missing old child is skipped.
        val originTabView = tabWrapper.getChildAt(oldSelectedIndex) as? TextView
        // Throws if there is no TextView child at the new index.
        val currentTabView = tabWrapper.getChildAt(newSelectedIndex) as TextView

        originTabView?.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        originTabView?.paint?.isFakeBoldText = false

        currentTabView.setTextColor(ContextCompat.getColor(context, R.color.yzwidget_base_mc4))
        currentTabView.paint?.isFakeBoldText = true
    }

    private fun refreshAndSelectLast() {
        updateTabs()
        // An empty list selects -1, which the indicator step and the scroll step both ignore.
        select(tabs.size - 1)
    }

    private fun animateIndicator(animDur: Long) {
        val tabView = getTabView(selectedIndex)
        val location = IntArray(2)
        tabView?.getLocationOnScreen(location)
        val tabLeft = tabView?.left?:0
        val tabWidth = tabView?.measuredWidth ?: 0
        val indicator = findViewById<View>(R.id.tab_indicator)
        val indicatorWidth = indicator.measuredWidth
        // Centers the indicator under the tab, using the tab's left edge within its parent.
        // Example: left 100, tab width 80 and indicator width 20 give 130.
        val indicatorMaxX = tabLeft + (tabWidth - indicatorWidth) / 2
        val animator = ObjectAnimator.ofFloat(indicator, "translationX", indicator.translationX, indicatorMaxX.toFloat())
        animator.interpolator = BezierInterpolator(0f, 0f, 0.58f, 1f)

        if (firstLayout) {
            firstLayout = false
            animator.duration = 0
        } else {
            animator.duration = animDur
        }
        animator.start()
    }

    /**
     * controls by define a ObjectAnim and set-targetpoint value, start animateTo the view
     * @param anim use to define animation Duriation
     * @param tabView the view to move
     * @param blocDistance if this field is null, the view's left is used
     */
    private fun animateTabTo(anim:Long, tabView:View?, blocDistance: Int?) {
        if (tabView != null) {
            val location = IntArray(2)
            tabView.getLocationOnScreen(location)
            val blockDis = blocDistance ?: (tabView.left +
                    (tabView.measuredWidth - tabView.measuredWidth) / 2)
            // Starts from the current translation, so a later call continues from wherever the
            // previous slide ended.
            val animator = ObjectAnimator.ofFloat(tabView, "translationX", tabView.translationX, blockDis.toFloat())
            animator.interpolator = BezierInterpolator(0f, 0f, 0.58f, 1f)
            animator.duration = anim
            animator.start()
        }
    }

    private fun animateIndicatorToSelected(anim:Long) {
        if (selectedIndex < 0 || selectedIndex >= findViewById<LinearLayout>(R.id.tab_wrapper).childCount) {
            return
        }

        animateIndicator(anim)
    }

    fun select(index: Int, anim:Long = animDuration) {
        // Each call posts its own block, so several quick calls apply in order and the last index
        // wins.
        post {
            selectedIndex = index

            animateIndicatorToSelected(anim)

            scrollToSelectedTab()
        }
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        tabClickListener = listener
    }

    fun setTabs(tabs: List<AreaTab>?) {
        // Null is treated as an empty list, which removes every tab view.
        this.tabs = tabs ?: mutableListOf()
        refreshAndSelectLast()
    }
}
