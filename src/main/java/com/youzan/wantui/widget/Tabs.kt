package com.youzan.wantui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.annotation.RestrictTo
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pools
import androidx.core.view.PointerIconCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.youzan.wantui.R
import com.youzan.wantui.util.AnimationUtils
import com.youzan.wantui.util.DensityUtil

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

@SuppressLint("WrongConstant", "PrivateResource")
class Tabs @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private val DEFAULT_HEIGHT = 48
        private val DEFAULT_HEIGHT_WITH_TEXT = 72
        internal val DEFAULT_GAP_TEXT_ICON = 8

        private val ANIMATION_DURATION = 300

        const val INDICATOR_MODE_FIXED = 0
        /**
         * 自适应大小
         */
        const val INDICATOR_MODE_ADAPTIVE = 1
        /**
         * 版式模式
         */
        const val INDICATOR_MODE_BACKGROUND = 2

        const val MODE_SCROLLABLE = 0
        const val MODE_FIXED = 1

        const val GRAVITY_FILL = 0
        const val GRAVITY_CENTER = 1
        const val GRAVITY_EVENLY = 2
        const val GRAVITY_START = 3

        internal val FIXED_WRAP_GUTTER_MIN = 16

        internal val MOTION_NON_ADJACENT_OFFSET = 24

        /**
         * This pool lives in the companion, so all Tabs instances share it, which is why it is
         * synchronized. Released tabs are reset first so they hold no parent or view.
         */
        private val tabPool = Pools.SynchronizedPool<Tab>(16)

        /**
         * Order matters here. ColorStateList uses the first spec that matches, and EMPTY_STATE_SET
         * matches every state. Listing it first would hide the selected color.
         */
        private fun createTextColorList(normalColor: Int, selectedColor: Int): ColorStateList {
            val states = arrayOfNulls<IntArray>(2)
            val colors = IntArray(2)
            var i = 0
            states[i] = View.SELECTED_STATE_SET
            colors[i] = selectedColor
            i++
            states[i] = View.EMPTY_STATE_SET
            colors[i] = normalColor
            return ColorStateList(states, colors)
        }
    }

    @IntDef(MODE_SCROLLABLE, MODE_FIXED)
    @Retention(AnnotationRetention.RUNTIME)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    annotation class Mode

    @IntDef(GRAVITY_FILL, GRAVITY_CENTER, GRAVITY_EVENLY, GRAVITY_START)
    @Retention(AnnotationRetention.RUNTIME)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    annotation class TabGravity

    private var moreTabDividerVisible = true

    /**
     * The "more" container appears once tabCount reaches this value.
     */
    private var tooManyTab: Int = 7

    private val tabs = ArrayList<Tab>()

    var indicatorVisibility: Boolean = true
        set(visibility) {
            field = visibility
            postInvalidate()
        }

    private val selectedListeners = ArrayList<OnTabSelectedListener>()

    private val tabBounds = RectF()

    /**
     * This pool is per instance and unsynchronized. TabView is an inner class bound to this Tabs,
     * so its views cannot move between instances.
     */
    private val tabViewPool = Pools.SimplePool<TabView>(12)

    private var tabContainer: LinearLayout
    private val slidingTabStrip: SlidingTabStrip
    private var tabScrollView: Wrapper
    private val moreTabContainer: RelativeLayout
    private var moreTabDivider: View
    private var underline: View
    private var tabTextAppearance: Int = 0
    private var tabTextColors: ColorStateList? = null
    private var tabTextSize: Float = 0.toFloat()
    private var tabTextMultiLineSize: Float = 0.toFloat()
    private val tabBackgroundResId: Int
    private var tabsBackground: Int = 0

    var singleTabTextColor: Int = 0
        set(singleColor) {
            field = singleColor
            postInvalidate()
        }

    var indicatorMode: Int = 0
        set(indicatorMode) {
            field = indicatorMode
            postInvalidate()
        }

    var indicatorFixedWidth: Float = 0.toFloat()
        set(indicatorFixedWidth) {
            field = indicatorFixedWidth
            postInvalidate()
        }

    private val scrollableMinWidth: Int
    private var tabGravity: Int = 0
    private var mode: Int = 0
    private var viewPagerTabListener: OnTabSelectedListener? = null
    private var indicatorAnimator: ValueAnimator? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var pagerObserver: DataSetObserver? = null
    private var pageChangeListener: TabsOnPageChangeListener? = null
    private var adapterChangeListener: PagerAdapterChangeListener? = null
    private var setupViewPagerImplicitly: Boolean = false
    private var moreTabClickListener: View.OnClickListener? = null

    private var selectedTabTextColor: Int = 0
    private var tabTextColor: Int = 0

    private var selectedTab: Tab? = null

    /**
     *
     * @return The position of the currently selected tab, or -1 if there is no selected tab.
     */
    val selectedTabPosition: Int
        get() = if (selectedTab != null) selectedTab!!.position else Tab.INVALID_POSITION

    @get:Mode
    @setparam:Mode
    var tabMode: Int
        get() = mode
        set(mode) {
            if (mode != this.mode) {
                this.mode = mode
                applyModeAndGravity()
            }
        }

    @TabGravity
    fun getTabGravity(): Int {
        return tabGravity
    }

    fun setTabGravity(@TabGravity gravity: Int) {
        if (tabGravity != gravity) {
            tabGravity = gravity
            applyModeAndGravity()
        }
    }

    var moreViewVisible: Boolean
        get() = moreTabContainer.visibility == View.VISIBLE
        set(visible) {
            moreTabContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }

    internal val mTabBackgroundResId: Int
        get() = tabBackgroundResId

    internal var mTabTextSize: Float
        get() = tabTextSize
        set(tabTextSize) {
            this.tabTextSize = tabTextSize
        }

    internal var mTabTextMultiLineSize: Float
        get() = tabTextMultiLineSize
        set(tabTextMultiLineSize) {
            this.tabTextMultiLineSize = tabTextMultiLineSize
        }

    internal var mTabTextColors: ColorStateList?
        get() = tabTextColors
        set(tabTextColors) {
            this.tabTextColors = tabTextColors
        }

    internal var mTabTextAppearance: Int
        get() = tabTextAppearance
        set(tabTextAppearance) {
            this.tabTextAppearance = tabTextAppearance
        }

    internal var mMode: Int
        get() = mode
        set(mode) {
            this.mode = mode
        }

    internal var mTabGravity: Int
        get() = tabGravity
        set(tabGravity) {
            this.tabGravity = tabGravity
        }

    internal var mViewPager: ViewPager?
        get() = viewPager
        set(viewPager) {
            this.viewPager = viewPager
        }

    var mTabsBackground: Int
        get() = tabsBackground
        set(tabsBackground) {
            this.tabsBackground = tabsBackground
            if (tabScrollView != null) {
                tabScrollView.setBackgroundColor(tabsBackground)
            }
            postInvalidate()
        }

    init {
        // Children are the tab row (weight 1) followed by the 0.5dp underline.
        orientation = LinearLayout.VERTICAL // 设置成竖向  标签在上 ，内容在下

        tabContainer = LinearLayout(context)
        tabContainer.orientation = LinearLayout.HORIZONTAL
        var param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        param.weight = 1f
        // super.addView is used because this class's own addView overloads accept only TabItem.
        super.addView(tabContainer, 0, param)

        // Add the TabStrip
        this.slidingTabStrip = SlidingTabStrip(context)
        this.tabScrollView = Wrapper(context)
        this.tabScrollView.isHorizontalScrollBarEnabled = false

        tabScrollView.addView(slidingTabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        param = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        param.weight = 1f
        tabContainer.addView(tabScrollView, 0, param)

        moreTabContainer = RelativeLayout(context)
        moreTabContainer.setOnClickListener { v -> if (moreTabClickListener != null) moreTabClickListener!!.onClick(v) }

        moreTabDivider = View(context)
        val dividerParams = RelativeLayout.LayoutParams(dpToPx(0.5), dpToPx(20.0))
        dividerParams.addRule(RelativeLayout.CENTER_VERTICAL)
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        moreTabDivider.setBackgroundColor(context.resources.getColor(R.color.yzwidget_base_n4))

        moreTabContainer.addView(moreTabDivider, dividerParams)
        moreTabContainer.visibility = View.GONE

        tabContainer.addView(moreTabContainer, 1, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))

        underline = View(context)
        val underlineparam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0.5))
        underline.setBackgroundColor(context.resources.getColor(R.color.yzwidget_base_n4))
        super.addView(underline, 1, underlineparam)

        // Load attributes
        val a = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_Tabs,
                defStyleAttr, R.style.yzwidget_TabsStyle)
        moreTabDividerVisible = a.getBoolean(R.styleable.yzwidget_Tabs_yzwidget_tabMoreTabDividerVisibility, true)
        singleTabTextColor = a.getColor(R.styleable.yzwidget_Tabs_yzwidget_tabSingleTabTextColor, ContextCompat.getColor(context, R.color.yzwidget_base_n8))
        slidingTabStrip.setIndicatorColor(a.getColor(R.styleable.yzwidget_Tabs_yzwidget_tabIndicatorColor, resources.getColor(R.color.yzwidget_base_mc4)))
        setSelectedTabIndicatorHeight(a.getDimensionPixelOffset(R.styleable.yzwidget_Tabs_yzwidget_tabIndicatorHeight, DensityUtil.dip2px(context, 2.0)))
        indicatorVisibility = a.getBoolean(R.styleable.yzwidget_Tabs_yzwidget_tabIndicatorVisibility, true)
        indicatorMode = a.getInt(R.styleable.yzwidget_Tabs_yzwidget_tabIndicatorMode, INDICATOR_MODE_FIXED)
        indicatorFixedWidth = a.getDimension(R.styleable.yzwidget_Tabs_yzwidget_tabIndicatorWidth, DensityUtil.dip2px(context, 32.0).toFloat())

        tabTextAppearance = a.getResourceId(R.styleable.yzwidget_Tabs_yzwidget_tabTextAppearance, R.style.TextAppearance_Design_Tab)
        val taTextAppearance = context.obtainStyledAttributes(tabTextAppearance, R.styleable.yzwidget_TextAppearance)

        try {
            tabTextSize = taTextAppearance.getDimensionPixelSize(R.styleable.yzwidget_TextAppearance_android_textSize, 0).toFloat()
        } finally {
            taTextAppearance.recycle()
        }

        tabTextColor = a.getColor(R.styleable.yzwidget_Tabs_yzwidget_tabTextColor, ContextCompat.getColor(context, R.color.yzwidget_base_n6))
        selectedTabTextColor = a.getColor(R.styleable.yzwidget_Tabs_yzwidget_tabSelectedTextColor, ContextCompat.getColor(context, R.color.yzwidget_base_mc4))

        tabBackgroundResId = a.getResourceId(R.styleable.yzwidget_Tabs_yzwidget_tabBackground, 0)
        // The setter colors the scroll view. The container is only colored when the value is
        // non-zero.
        mTabsBackground = a.getColor(R.styleable.yzwidget_Tabs_yzwidget_tabsBackground, 0)
        if (tabsBackground != 0) {
            tabContainer.setBackgroundColor(tabsBackground)
        }
        // These fields are assigned directly. applyModeAndGravity runs once at the end of init.
        mode = a.getInt(R.styleable.yzwidget_Tabs_yzwidget_tabMode, MODE_FIXED)
        tabGravity = a.getInt(R.styleable.yzwidget_Tabs_yzwidget_tabGravity, GRAVITY_FILL)
        a.recycle()

        val res = resources
        tabTextMultiLineSize = res.getDimensionPixelSize(R.dimen.design_tab_text_size_2line).toFloat()
        scrollableMinWidth = res.getDimensionPixelSize(R.dimen.design_tab_scrollable_min_width)

        // Now apply the tab mode and gravity
        applyModeAndGravity()
    }

    /**
     * Rounds to the nearest pixel. For example, 0.5dp at density 3 is 1.5, which becomes 2px.
     */
    internal fun dpToPx(dps: Double): Int {
        return Math.round(dps * resources.displayMetrics.density).toInt()
    }

    fun setTabTextColor(@ColorInt textColor: Int) {
        this.tabTextColor = textColor
        refreshTabTextColors()
        postInvalidate()
    }

    fun setTabSelectedTextColor(@ColorInt selectedColor: Int) {
        this.selectedTabTextColor = selectedColor
        refreshTabTextColors()
        postInvalidate()
    }

    private fun refreshTabTextColors() {
        // A single tab gets the same color in both states, so selecting it changes nothing
        // visible.
        tabTextColors = if (tabCount == 1) {
            createTextColorList(singleTabTextColor, singleTabTextColor)
        } else if (indicatorMode == INDICATOR_MODE_BACKGROUND && selectedTabTextColor == slidingTabStrip.indicatorColor) {
            // A selected color equal to the background pill's is drawn white on it instead.
            createTextColorList(tabTextColor, ContextCompat.getColor(context, R.color.yzwidget_base_w))
        } else {
            createTextColorList(tabTextColor, selectedTabTextColor)
        }
        updateAllTabViews()
    }

    fun setSingleTextColor(@ColorInt singleColor: Int) {
        singleTabTextColor = singleColor
        refreshTabTextColors()
        postInvalidate()
    }

    fun setSelectedTabIndicatorColor(@ColorInt color: Int) {
        slidingTabStrip.setIndicatorColor(color)
    }

    fun setSelectedTabIndicatorHeight(height: Int) {
        slidingTabStrip.setIndicatorHeight(height)
    }

    fun setTooManyTab(tooManyTab: Int) {
        this.tooManyTab = tooManyTab
        updateMoreTabVisibility()
    }

    fun toggleMoreViewVisible() {
        moreViewVisible = !moreViewVisible
    }

    /**
     * Each call adds another view to the container, centered with 16dp side margins.
     */
    fun setMoreTabView(moreTabView: View) {
        val param = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        param.leftMargin = DensityUtil.dip2px(context, 16.0)
        param.rightMargin = DensityUtil.dip2px(context, 16.0)
        param.addRule(RelativeLayout.CENTER_IN_PARENT)
        moreTabContainer.addView(moreTabView, param)

        updateMoreTabVisibility()
    }

    fun setOnMoreTabClickListener(listener: View.OnClickListener?) {
        moreTabClickListener = listener
    }

    fun setUnderlineVisible(visible: Boolean) {
        underline.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Setup is automatic when the direct parent is a ViewPager. It is marked implicit so that
     * onDetachedFromWindow undoes it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (viewPager == null) {
            val vp = parent
            if (vp is ViewPager) {
                // If we're contained inside a ViewPager, let's use it to setup ourselves
                setupViewPagerInternal(vp, true, true)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only an automatic setup is torn down on detach. A pager passed to setupWithViewPager
        // stays attached.
        if (setupViewPagerImplicitly) {
            // If we've been setup with a ViewPager, remove it
            setupWithViewPager(null)
            setupViewPagerImplicitly = false
        }
    }

    override fun shouldDelayChildPressedState(): Boolean {
        // Only delay the pressed state if we have tabs which can be scrolled
        return tabScrollRange > 0
    }

    /**
     * This is how far the strip is wider than this view's content area, never negative.
     */
    private val tabScrollRange: Int
        get() = Math.max(0, slidingTabStrip.width - width - paddingLeft - paddingRight)

    /**
     * Any tab with non-empty text raises the preferred height from 48dp to 72dp.
     */
    private val defaultHeight: Int
        get() {
            var hasText = false
            for (i in 0 until tabs.size) {
                val tab = tabs[i]
                if (!TextUtils.isEmpty(tab.text)) {
                    hasText = true
                    break
                }
            }
            return if (hasText) DEFAULT_HEIGHT_WITH_TEXT else DEFAULT_HEIGHT
        }

    private val scrollPosition: Float
        get() = slidingTabStrip.animatedPosition

    private val tabMinWidth: Int
        get() = if (mode == MODE_SCROLLABLE) scrollableMinWidth else 0

    /**
     * Every addView overload ends up here. The index and params are ignored, and the tab is
     * appended.
     */
    override fun addView(child: View) {
        addTabItemView(child)
    }

    override fun addView(child: View, index: Int) {
        addTabItemView(child)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        addTabItemView(child)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        addTabItemView(child)
    }

    private fun addTabItemView(child: View) {
        if (child is TabItem) {
            addTabFromItemView(child)
        } else {
            throw IllegalArgumentException("Only TabItem instances can be added to Tabs")
        }
    }

    /**
     * Add a Tab to this Tabs. It will automatically select tab if there were no tabs.
     */
    @JvmOverloads
    fun addTab(@StringRes tab: Int, setSelected: Boolean = tabs.isEmpty()) {
        addTab(tab, tabs.size, setSelected)
    }

    /**
     * Add a Tab to this Tabs.
     */
    @JvmOverloads
    fun addTab(@StringRes tab: Int, position: Int, setSelected: Boolean = tabs.isEmpty()) {
        addTab(createTab().setText(tab), position, setSelected)
    }

    /**
     * Add a Tab to this Tabs. It will automatically select tab if there were no tabs.
     */
    @JvmOverloads
    fun addTab(tab: CharSequence, setSelected: Boolean = tabs.isEmpty()) {
        addTab(tab, tabs.size, setSelected)
    }

    /**
     * Add a Tab to this Tabs.
     */
    @JvmOverloads
    fun addTab(tab: CharSequence, position: Int, setSelected: Boolean = tabs.isEmpty()) {
        addTab(createTab().setText(tab), position, setSelected)
    }

    @JvmOverloads
    internal fun addTab(tab: Tab, position: Int = tabs.size, setSelected: Boolean = tabs.isEmpty()) {
        // Only tabs made by this instance's createTab are accepted.
        if (tab.mParent !== this) {
            throw IllegalArgumentException("Tab belongs to a different ")
        }
        // The tab's position must be set before the view is inserted, because the strip insert
        // uses tab.position as the child index.
        addTabAt(tab, position)
        addTabToStrip(tab)
        if (setSelected) {
            tab.select()
        }

        refreshTabTextColors()
        updateMoreTabVisibility()
    }

    private fun scrollToTab(mSelectedPosition: Int) {
        if (mSelectedPosition == Tab.INVALID_POSITION) {
            // Skip if the position is invalid
            return
        }

        // Animation needs real child positions. Before attach, before layout, or while any tab has
        // zero width, the code jumps straight to the position instead.
        if (windowToken != null && ViewCompat.isLaidOut(this) && !slidingTabStrip.hasUnlaidOutChild()) {
            val scrollX = tabScrollView.scrollX
            val toScrollX = calculateScrollOffset(mSelectedPosition, 0f)

            if (scrollX != toScrollX) {
                ensureScrollAnimator()

                indicatorAnimator!!.setIntValues(scrollX, toScrollX)
                indicatorAnimator!!.start()
            }

            // Now animate the indicator
            slidingTabStrip.animateIndicatorTo(mSelectedPosition, ANIMATION_DURATION)

        } else {
            // If we've not been laid out, or we don't have the same number of child
            // views as the tabs we can't calculate the scroll position so just set it
            scrollToPosition(mSelectedPosition, 0f, true)
        }
    }

    private fun applyModeAndGravity() {
        updateTabViews(true)
    }

    /**
     * The minimum width is non-zero only in scrollable mode.
     */
    internal fun updateTabViews(requestLayout: Boolean) {
        for (i in 0 until slidingTabStrip.childCount) {
            val child = slidingTabStrip.getChildAt(i)
            child.minimumWidth = tabMinWidth
            if (requestLayout) {
                child.requestLayout()
            }
        }
    }

    private fun updateAllTabViews() {
        for (i in 0 until tabCount) {
            tabs[i].updateView()
        }
    }

    /**
     * This only shows the container once the count reaches tooManyTab. Hiding it is done through
     * moreViewVisible.
     */
    private fun updateMoreTabVisibility() {
        if (tabCount >= tooManyTab) {
            moreTabContainer.visibility = View.VISIBLE
        }
        if (moreTabDividerVisible) {
            moreTabDivider.visibility = View.VISIBLE
        } else {
            moreTabDivider.visibility = View.GONE
        }
    }

    val tabCount: Int
        get() = tabs.size

    /**
     *
     * @param index The tab index.
     * @return A tab for the given index, or `null` if the index is out of bounds.
     */
    fun getTabAt(index: Int): Tab? {
        return if (index in 0 until tabCount) tabs[index] else null
    }

    /**
     * Add the given [OnTabSelectedListener] to the list of listeners to be notified on tab
     * selection events.
     *
     * @param listener The listener to add.
     */
    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        // A listener that is already registered is ignored.
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener)
        }
    }

    /**
     * Remove the given [OnTabSelectedListener] that is currently registered to receive callbacks
     * for certain events.
     *
     * @param listener The listener to remove.
     */
    fun removeOnTabSelectedListener(listener: OnTabSelectedListener) {
        selectedListeners.remove(listener)
    }

    /**
     * Remove all previously added [OnTabSelectedListener]s.
     */
    fun clearOnTabSelectedListeners() {
        selectedListeners.clear()
    }

    /**
     * Take a [Tab] from the pool (or create a new one), attach it to this Tabs and give it a
     * [TabView].
     */
    private fun createTab(): Tab {
        // Tabs come from a pool shared by every Tabs instance, and views come from this instance's
        // pool. Both are wired before the tab is returned because setText(resId) needs mParent.
        var tab: Tab? = tabPool.acquire()
        if (tab == null) {
            tab = Tab()
        }
        tab.mParent = this
        tab.mView = createTabView(tab)
        return tab
    }

    private fun createTabView(tab: Tab): TabView {
        var tabView: TabView? = tabViewPool.acquire()
        if (tabView == null) {
            tabView = TabView(context)
        }
        tabView.tab = tab
        tabView.isFocusable = true
        return tabView
    }

    private fun addTabFromItemView(item: TabItem) {
        val tab = createTab()
        tab.setText(item.mText)
        val contentDesc = item.contentDescription
        if (!TextUtils.isEmpty(contentDesc)) {
            tab.setContentDescription(contentDesc)
        }

        addTab(tab)
    }

    /**
     * Rebuilds every tab from scratch. Null titles become empty text, and the pager's current item
     * is then re-selected. Just after removeAllTabs the selection is -1, so item 0 is selected
     * too.
     */
    internal fun populateFromPagerAdapter() {
        removeAllTabs()

        if (pagerAdapter != null) {
            val adapterCount = pagerAdapter!!.count
            for (i in 0 until adapterCount) {
                addTab(pagerAdapter!!.getPageTitle(i) ?: "", false)
            }

            // Make sure we reflect the currently set ViewPager item
            if (viewPager != null && adapterCount > 0) {
                val curItem = viewPager!!.currentItem
                if (curItem != selectedTabPosition && curItem < tabCount) {
                    selectTab(getTabAt(curItem))
                }
            }
        }
    }

    /**
     * Remove all tabs from this Tabs and deselect the current tab.
     */
    fun removeAllTabs() {
        // Remove all the views
        for (i in slidingTabStrip.childCount - 1 downTo 0) {
            removeTabViewAt(i)
        }

        val i = tabs.iterator()
        while (i.hasNext()) {
            val tab = i.next()
            i.remove()
            // reset runs before release, so a pooled tab keeps no parent, view or text.
            tab.reset()
            tabPool.release(tab)
        }

        selectedTab = null
    }

    /**
     * Remove a tab from this Tabs. If the removed tab was selected it will be deselected
     * and another tab will be selected if present.
     *
     * @param tab The tab to remove.
     */
    fun removeTab(tab: Tab) {
        if (tab.mParent !== this) {
            throw IllegalArgumentException("Tab does not belong to this ")
        }
        removeTabAt(tab.position)
    }

    /**
     * Remove a tab from this Tabs. If the removed tab was selected it will be deselected
     * and another tab will be selected if present.
     *
     * @param position Position of the tab to remove.
     */
    fun removeTabAt(position: Int) {
        // With nothing selected this falls back to 0. Removing position 0 in that state therefore
        // selects the tab that moves into index 0.
        val selectedPosition = if (selectedTab != null) selectedTab!!.position else 0
        removeTabViewAt(position)

        // An index outside 0 until tabCount throws here.
        val removedTab: Tab? = tabs.removeAt(position)
        if (removedTab != null) {
            removedTab.reset()
            tabPool.release(removedTab)
        }

        val newTabCount = tabs.size
        for (i in position until newTabCount) {
            tabs[i].position = i
        }

        if (selectedPosition == position) {
            // Selects the previous neighbour, or the new first tab when index 0 was removed. For
            // example, with A,B,C and B selected, removing B selects A. The removed tab has
            // already been reset, so the unselected callback receives a tab with no view and
            // position -1.
            selectTab(if (tabs.isEmpty()) null else tabs[Math.max(0, position - 1)])
        }
    }

    private fun removeTabViewAt(position: Int) {
        val view = slidingTabStrip.getChildAt(position) as TabView
        slidingTabStrip.removeViewAt(position)
        view.reset()
        tabViewPool.release(view)
        requestLayout()
    }

    /**
     * The rounded position picks the text to highlight. For example, 2 + 0.6 rounds to 3. A
     * rounded value outside the strip skips the whole update.
     */
    internal fun setScrollPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean,
                                   updateIndicatorPosition: Boolean) {
        val roundedPosition = (position + positionOffset).roundToInt()
        if (roundedPosition < 0 || roundedPosition >= slidingTabStrip.childCount) {
            return
        }

        // Set the indicator position, if enabled
        if (updateIndicatorPosition) {
            slidingTabStrip.setScrollPositionAndUpdate(position, positionOffset)
        }

        // Now update the scroll position, canceling any running animation
        if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
            indicatorAnimator!!.cancel()
        }
        tabScrollView.scrollTo(calculateScrollOffset(position, positionOffset), 0)

        // Update the 'selected state' view as we scroll, if enabled
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition)
        }
    }

    private fun calculateScrollOffset(position: Int, positionOffset: Float): Int {
        if (mode != MODE_SCROLLABLE) {
            return 0
        }
        val selectedChild = slidingTabStrip.getChildAt(position)
        val nextChild = if (position + 1 < slidingTabStrip.childCount)
            slidingTabStrip.getChildAt(position + 1)
        else
            null
        val selectedWidth = selectedChild?.width ?: 0
        val nextWidth = nextChild?.width ?: 0

        // base scroll amount: places center of tab in center of parent
        val scrollBase = selectedChild.left + selectedWidth / 2 - tabScrollView.width / 2
        // offset amount: fraction of the distance between centers of tabs
        val scrollOffset = ((selectedWidth + nextWidth + DensityUtil.dip2px(context, 32.0) * 2).toFloat() * 0.5 * positionOffset).toInt()

        return if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR)
            scrollBase + scrollOffset
        else
            scrollBase - scrollOffset
    }

    /**
     * Positions past the last child leave the selection states unchanged.
     */
    private fun setSelectedTabView(position: Int) {
        val tabCount = slidingTabStrip.childCount
        if (position < tabCount) {
            for (i in 0 until tabCount) {
                val child = slidingTabStrip.getChildAt(i)
                child.isSelected = i == position
            }
        }
    }

    /**
     * Insert the [Tab] at the given `position` and renumber the tabs after it.
     */
    private fun addTabAt(tab: Tab, position: Int) {
        tab.position = position
        tabs.add(position, tab)
        val count = tabs.size
        for (i in position + 1 until count) {
            tabs[i].position = i
        }
    }

    private fun addTabToStrip(tab: Tab) {
        val tabView = tab.mView
        slidingTabStrip.addView(tabView, tab.position)
    }

    /**
     * Select the given tab.
     *
     * @param tab             The tab to select. Use `null` to select no tab.
     * @param updateIndicator Whether to update the indicator.
     */
    @JvmOverloads
    internal fun selectTab(tab: Tab?, updateIndicator: Boolean = true) {
        val currentTab = selectedTab

        // Choosing the current tab again fires onTabReselected and re-centers it, without any
        // unselect/select pair.
        if (currentTab === tab) {
            if (currentTab != null) {
                dispatchTabReselected(tab!!)
                scrollToTab(tab.position)
            }
        } else {
            val newPosition = if (tab != null) tab.position else Tab.INVALID_POSITION
            if (updateIndicator) {
                // With no previous selection the indicator jumps instead of animating.
                if ((currentTab == null || currentTab.position == Tab.INVALID_POSITION)
                        && newPosition != Tab.INVALID_POSITION) {
                    // If we don't currently have a tab, just jump to the new position
                    scrollToPosition(newPosition, 0f, true)
                } else {
                    scrollToTab(newPosition)
                }
                if (newPosition != Tab.INVALID_POSITION) {
                    setSelectedTabView(newPosition)
                }
            }
            if (currentTab != null) {
                dispatchTabUnselected(currentTab)
            }
            // The unselected callback fires before this assignment, so listeners inside
            // onTabUnselected still see the old tab as selectedTabPosition.
            this.selectedTab = tab
            if (tab != null) {
                dispatchTabSelected(tab)
            }
        }
    }

    /**
     * The selected tab's view must exist, because the bold typeface is applied to its text.
     */
    private fun dispatchTabSelected(tab: Tab) {
        tab.mView!!.mTextView!!.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // Listeners are walked from the end, so one that removes itself during its callback does
        // not cause the others to be skipped.
        for (i in selectedListeners.size - 1 downTo 0) {
            selectedListeners[i].onTabSelected(tab)
        }
    }

    private fun dispatchTabUnselected(tab: Tab) {
        // A removed tab has already lost its view
        tab.mView?.mTextView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        for (i in selectedListeners.size - 1 downTo 0) {
            selectedListeners[i].onTabUnselected(tab)
        }
    }

    private fun dispatchTabReselected(tab: Tab) {
        for (i in selectedListeners.size - 1 downTo 0) {
            selectedListeners[i].onTabReselected(tab)
        }
    }

    /**
     * The animator is created once and scrolls the row horizontally. It is shared with
     * setScrollPosition, which cancels it.
     */
    private fun ensureScrollAnimator() {
        if (indicatorAnimator == null) {
            indicatorAnimator = ValueAnimator()
            indicatorAnimator!!.interpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR
            indicatorAnimator!!.duration = ANIMATION_DURATION.toLong()
            indicatorAnimator!!.addUpdateListener { animator -> tabScrollView.scrollTo((animator.animatedValue as Int), 0) }
        }
    }

    private fun scrollToPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean) {
        setScrollPosition(position, positionOffset, updateSelectedText, true)
    }

    /**
     * Listeners accumulate on the one shared animator.
     */
    internal fun setScrollAnimatorListener(listener: Animator.AnimatorListener) {
        ensureScrollAnimator()
        indicatorAnimator!!.addListener(listener)
    }

    @JvmOverloads
    fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean = true) {
        setupViewPagerInternal(viewPager, autoRefresh, false)
    }

    /**
     * Listeners from the previous pager are detached first. The single page-change listener is
     * reused and reset to idle, so state left from the old pager cannot affect updateText or
     * updateIndicator.
     */
    private fun setupViewPagerInternal(viewPager: ViewPager?, autoRefresh: Boolean,
                                       implicitSetup: Boolean) {
        if (this.viewPager != null) {
            // If we've already been setup with a ViewPager, remove us from it
            if (pageChangeListener != null) {
                this.viewPager!!.removeOnPageChangeListener(pageChangeListener!!)
            }
            if (adapterChangeListener != null) {
                this.viewPager!!.removeOnAdapterChangeListener(adapterChangeListener!!)
            }
        }

        if (viewPagerTabListener != null) {
            // If we already have a tab selected listener for the ViewPager, remove it
            removeOnTabSelectedListener(viewPagerTabListener!!)
            viewPagerTabListener = null
        }

        if (viewPager != null) {
            this.viewPager = viewPager

            // Add our custom OnPageChangeListener to the ViewPager
            if (pageChangeListener == null) {
                pageChangeListener = TabsOnPageChangeListener(this)
            }
            pageChangeListener!!.reset()
            viewPager.addOnPageChangeListener(pageChangeListener!!)

            // Now we'll add a tab selected listener to set ViewPager's current item
            viewPagerTabListener = ViewPagerOnTabSelectedListener(viewPager)
            addOnTabSelectedListener(viewPagerTabListener!!)

            val adapter = viewPager.adapter
            if (adapter != null) {
                // Now we'll populate ourselves from the pager adapter, adding an observer if
                // autoRefresh is enabled
                setPagerAdapter(adapter, autoRefresh)
            }

            // Add a listener so that we're notified of any adapter changes
            if (adapterChangeListener == null) {
                adapterChangeListener = PagerAdapterChangeListener()
            }
            adapterChangeListener!!.setAutoRefresh(autoRefresh)
            viewPager.addOnAdapterChangeListener(adapterChangeListener!!)

            // Now update the scroll position to match the ViewPager's current item
            scrollToPosition(viewPager.currentItem, 0f, true)
        } else {
            // We've been given a null ViewPager so we need to clear out the internal state,
            // listeners and observers
            this.viewPager = null
            // Clearing the adapter also unregisters its observer and removes every tab.
            setPagerAdapter(null, false)
        }

        setupViewPagerImplicitly = implicitSetup
    }

    /**
     * The old adapter's observer is removed before the swap. The tabs are rebuilt even when
     * adapter is null, which leaves them empty.
     */
    internal fun setPagerAdapter(adapter: PagerAdapter?, addObserver: Boolean) {
        if (pagerAdapter != null && pagerObserver != null) {
            // If we already have a PagerAdapter, unregister our observer
            pagerAdapter!!.unregisterDataSetObserver(pagerObserver!!)
        }

        pagerAdapter = adapter

        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (pagerObserver == null) {
                pagerObserver = PagerDataSetObserver()
            }
            adapter.registerDataSetObserver(pagerObserver!!)
        }

        // Finally make sure we reflect the new adapter
        populateFromPagerAdapter()
    }

    /**
     * A [ViewPager.OnAdapterChangeListener] class which contains the
     * necessary calls back to the provided [Tabs] so that the tab indicator is
     * kept in sync.
     */
    private inner class PagerAdapterChangeListener : ViewPager.OnAdapterChangeListener {
        private var autoRefresh: Boolean = false

        fun setAutoRefresh(autoRefresh: Boolean) {
            this.autoRefresh = autoRefresh
        }

        override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
            // Adapter changes from any pager other than the current one are ignored.
            if (mViewPager === viewPager) {
                setPagerAdapter(newAdapter, autoRefresh)
            }
        }
    }

    /**
     * A tab in [Tabs].
     */
    class Tab {

        /**
         * @return This Tab's tag object.
         */
        var tag: Any? = null
            private set

        /**
         * @return The text of this tab.
         */
        var text: CharSequence? = null
            private set
        /**
         * @return The content description of this tab.
         */
        var contentDescription: CharSequence? = null
            private set
        /**
         * @return The view used for this tab.
         */
        internal var mView: TabView? = null
        /**
         * @return The position of this tab in its Tabs.
         */
        var position = INVALID_POSITION
            internal set

        internal var mParent: Tabs? = null

        /**
         * Return whether or not this tab is currently selected.
         */
        val isSelected: Boolean
            get() {
                // This throws for a tab that was removed or reset, since mParent is then null.
                val parent = mParent
                        ?: throw IllegalArgumentException("Tab not attached to a Tabs")
                return parent.selectedTabPosition == position
            }

        /**
         * Changing the dot refreshes the bound view immediately.
         */
        var hasDot = false
            set(hasDot) {
                field = hasDot
                updateView()
            }

        internal fun reset() {
            mParent = null
            mView = null
            hasDot = false
            tag = null
            text = null
            contentDescription = null
            position = INVALID_POSITION
        }

        /**
         * Select this tab. Only valid if the tab has been added to a Tabs.
         */
        fun select() {
            val parent = mParent
                    ?: throw IllegalArgumentException("Tab not attached to a Tabs")
            parent.selectTab(this, true)
        }

        /**
         * Set the tag object associated with this tab.
         */
        fun setTag(tag: Any?): Tab {
            this.tag = tag
            return this
        }

        /**
         * Set the text displayed on this tab. Text may be truncated if there is not room to display
         * the entire string.
         *
         * @param text The text to display.
         */
        fun setText(text: CharSequence?): Tab {
            this.text = text
            updateView()
            return this
        }

        /**
         * Set the text to display from a resource id. Text may be truncated if there is not room
         * to display the entire string.
         *
         * @param resId A resource id of a string to display.
         */
        fun setText(@StringRes resId: Int): Tab {
            // This needs mParent for resources, which is why createTab attaches the parent before
            // setText is called.
            val parent = mParent
                    ?: throw IllegalArgumentException("Tab not attached to a Tabs")
            return setText(parent.resources.getText(resId))
        }

        /**
         * Set a description of this tab's content for use in accessibility support.
         *
         * @param contentDesc A content description for accessibility support.
         */
        fun setContentDescription(contentDesc: CharSequence?): Tab {
            this.contentDescription = contentDesc
            updateView()
            return this
        }

        /**
         * Set a resource ID for a content description for accessibility support.
         *
         * @param resId A resource id of a string to display.
         */
        fun setContentDescription(@StringRes resId: Int): Tab {
            val parent = mParent
                    ?: throw IllegalArgumentException("Tab not attached to a Tabs")
            return setContentDescription(parent.resources.getText(resId))
        }

        /**
         * 每次修改tab时  自动更新view ， 避免重启view
         */
        internal fun updateView() {
            if (mView != null) {
                mView!!.update()
            }
        }

        companion object {

            /**
             * An invalid position for a tab.
             *
             * @see .getPosition
             */
            val INVALID_POSITION = -1
        }

    }

    /**
     * The view that shows a [Tab] in this layout.
     */
    inner class TabView(context: Context) : RelativeLayout(context) {

        val tabs: Tabs get() = this@Tabs

        private var textView: TextView? = null
        private var dotView: ImageView? = null
        private var maxLines = 2
        private var dotLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        private var dotPinListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        @Suppress("DEPRECATION")
        private fun clearDotListeners(tip: TextView) {
            dotLayoutListener?.let { tip.viewTreeObserver.removeGlobalOnLayoutListener(it) }
            dotPinListener?.let { tip.viewTreeObserver.removeGlobalOnLayoutListener(it) }
            dotLayoutListener = null
            dotPinListener = null
        }
        var tab: Tab? = null
            set(tab) {
                // The view is refreshed only when a different tab is bound.
                if (tab != field) {
                    field = tab
                    update()
                }
            }

        init {
            if (mTabBackgroundResId != 0) {
                ViewCompat.setBackground(this, AppCompatResources.getDrawable(context, mTabBackgroundResId))
            }

            gravity = Gravity.CENTER
            this.isClickable = true
            ViewCompat.setPointerIcon(this,
                    PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND))
        }

        /**
         * The text view is inflated once and then reused. Its layout's maxLines becomes the value
         * restored in onMeasure.
         */
        fun update() {
            val tab = this.tab
            var custom = mTextView
            if (custom == null) {
                custom = LayoutInflater.from(context).inflate(R.layout.yzwidget_tab_text, this, false) as TextView
                addView(custom)
                textView = custom
                maxLines = TextViewCompat.getMaxLines(custom)
            }


            if (tab != null && tab.hasDot) {
                if (mTextView != null) {
                    val tip = mTextView
                    clearDotListeners(tip!!)
                    // The dot is created after the first layout, once the text width is known.
                    if (mDotView == null) {
                        val layoutListener = DotViewLayoutListener(tip, this)
                        tip.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                        dotLayoutListener = layoutListener
                    }
                    // The dot's position depends on the text's laid-out right and top edges, so it
                    // is pinned after layout.
                    val pinListener = ViewTreeObserver.OnGlobalLayoutListener {
                        // Pin the dot view to the top right corner of the text
                        val dot = mDotView
                        if (dot != null) {
                            if (dot.parent == null) {
                                addView(dot)
                            }
                            dot.x = tip.right.toFloat()
                            dot.y = tip.top.toFloat()
                        }
                    }
                    tip.viewTreeObserver.addOnGlobalLayoutListener(pinListener)
                    dotPinListener = pinListener
                }
            } else {
                mTextView?.let { clearDotListeners(it) }
                removeView(mDotView)
            }

            // The text appearance is applied before the color list because setTextAppearance can
            // replace the text color. Applying mTabTextColors afterwards makes the selected/normal
            // pair win.
            TextViewCompat.setTextAppearance(mTextView!!, mTabTextAppearance)
            // setTextAppearance also resets the typeface, so the selected tab's bold is set again.
            mTextView!!.typeface = Typeface.defaultFromStyle(if (tab != null && tab.isSelected) Typeface.BOLD else Typeface.NORMAL)
            if (mTabTextColors != null) {
                mTextView!!.setTextColor(mTabTextColors)
            }

            // Finally update the text
            updateTextView(mTextView)
            isSelected = tab != null && tab.isSelected
        }

        /**
         * The content description becomes a tooltip only when there is no visible text.
         */
        private fun updateTextView(textView: TextView?) {
            val textStr = if (tab != null) tab!!.text else null
            val contentDescStr = if (tab != null) tab!!.contentDescription else null
            val hasText = !TextUtils.isEmpty(textStr)

            if (textView != null) {
                if (hasText) {

                    textView.text = textStr
                    textView.visibility = View.VISIBLE

                    // A tab with text forces this view visible, and nothing here hides it again.
                    visibility = View.VISIBLE
                } else {
                    textView.visibility = View.GONE
                    textView.text = null
                }
                textView.contentDescription = contentDescStr
            }

            // Finally update our content description
            TooltipCompat.setTooltipText(this, if (hasText) null else contentDescStr)
        }

        override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
            super.onInitializeAccessibilityEvent(event)
            // Reporting ActionBar.Tab lets accessibility services announce the view as a tab.
            event.className = ActionBar.Tab::class.java.name
        }

        public override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(info)
            info.className = ActionBar.Tab::class.java.name

        }

        /**
         * The first pass measures with the current size. If the text wrapped, the multi-line size
         * is applied and the view is measured again.
         */
        override fun onMeasure(origWidthMeasureSpec: Int, origHeightMeasureSpec: Int) {
            super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec)

            if (mTextView != null) {
                val res = getResources()
                var textSize = mTabTextSize
                var maxLines = this.maxLines

                val textView = textView
                if (textView != null) {
                    if (textView.lineCount > 1)
                        textSize = mTabTextMultiLineSize

                }

                val curTextSize = mTextView!!.textSize
                val curLineCount = mTextView!!.lineCount
                val curMaxLines = TextViewCompat.getMaxLines(mTextView!!)

                // A negative max-lines value is treated as unknown, so only a size change triggers
                // an update then.
                if (textSize != curTextSize || curMaxLines >= 0 && maxLines != curMaxLines) {
                    // We've got a new text size and/or max lines...
                    var updateTextView = true

                    // In fixed mode a larger size can wrap the text. Wrapping switches to the
                    // multi-line size, which then fits on one line again, and that would loop. The
                    // grow step is skipped when the widened first line would overflow, or when no
                    // layout exists yet.
                    if (mMode == MODE_FIXED && textSize > curTextSize && curLineCount == 1) {
                        // If we're in fixed mode, going up in text size and currently have 1 line
                        // then it's very easy to get into an infinite recursion.
                        // To combat that we check to see if the change in text size
                        // will cause a line count change. If so, abort the size change and stick
                        // to the smaller size.
                        val layout = mTextView!!.layout
                        // Without a layout the grow step is skipped.
                        if (layout == null || approximateLineWidth(layout, 0, textSize) > measuredWidth - paddingLeft - paddingRight) {
                            updateTextView = false
                        }
                    }

                    if (updateTextView) {
                        mTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                        mTextView!!.setMaxLines(maxLines)
                        super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec)
                    }
                }
            }
        }

        /**
         * Scales the measured line by the size ratio. For example, an 80px line at 14px scaled to
         * 16px is 80*16/14 ≈ 91.4px.
         */
        private fun approximateLineWidth(layout: Layout, line: Int, textSize: Float): Float {
            return layout.getLineWidth(line) * (textSize / layout.paint.textSize)
        }

        /**
         * The click sound plays only when no click listener handled the click. A tab-backed view
         * always selects its tab and reports the click as handled.
         */
        override fun performClick(): Boolean {
            val handled = super.performClick()

            if (tab != null) {
                if (!handled) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK)
                }
                tab!!.select()
                return true
            } else {
                return handled
            }
        }


        override fun setSelected(selected: Boolean) {
            val changed = isSelected != selected

            super.setSelected(selected)

            // Before API 16 the selection accessibility event is not sent automatically.
            if (changed && selected && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Pre-JB we need to manually send the TYPE_VIEW_SELECTED event
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            }

            // The text view must share the selected state so that the ColorStateList resolves to
            // the selected color.
            mTextView?.isSelected = selected

        }

        /**
         * This is cleared before the view goes back to the pool, so a reused view holds no old
         * tab.
         */
        fun reset() {
            tab = null
            isSelected = false
        }

        /**
         * This is the width of the text view, or 0 before it is inflated.
         */
        val contentWidth: Int
            get() {
                var width = 0
                mTextView?.let {
                    width = if (mTextView == null) it.right else it.right - it.left
                }
                return width
            }

        var mTextView: TextView?
            get() = textView
            set(text) {
                textView = text
            }

        var mDotView: ImageView?
            get() = dotView
            set(dotView) {
                this.dotView = dotView
            }

    }

    /**
     * Callback interface invoked when a tab's selection state changes.
     */
    interface OnTabSelectedListener {

        /**
         * Called when a tab enters the selected state.
         *
         * @param tab The tab that was selected
         */
        fun onTabSelected(tab: Tab)

        /**
         * Called when a tab exits the selected state.
         *
         * @param tab The tab that was unselected
         */
        fun onTabUnselected(tab: Tab)

        /**
         * Called when a tab that is already selected is chosen again by the user. Some applications
         * may use this action to return to the top level of a category.
         *
         * @param tab The tab that was reselected.
         */
        fun onTabReselected(tab: Tab)
    }

    inner class TabsOnPageChangeListener/**
     * Creates a new TabsOnPageChangeListener for the provided Tabs.
     */
    (tabs: Tabs) : ViewPager.OnPageChangeListener {
        private val tabsRef: WeakReference<Tabs>
        private var previousState: Int = 0
        private var currentState: Int = 0

        init {
            this.tabsRef = WeakReference<Tabs>(tabs)
        }

        override fun onPageScrollStateChanged(state: Int) {
            previousState = currentState
            currentState = state
        }

        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {
            val tabs = tabsRef.get()
            if (tabs != null) {
                // Only update the text selection if we're not settling, or we are settling after
                // being dragged
                val updateText = currentState != ViewPager.SCROLL_STATE_SETTLING || previousState == ViewPager.SCROLL_STATE_DRAGGING
                // Update the indicator if we're not settling after being idle. This is caused
                // from a setCurrentItem() call and will be handled by an animation from
                // onPageSelected() instead.
                val updateIndicator = !(currentState == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_IDLE)
                tabs.setScrollPosition(position, positionOffset, updateText, updateIndicator)
            }
        }

        override fun onPageSelected(position: Int) {
            val tabs = tabsRef.get()
            // The bounds check skips positions that have no tab yet, for example before the tabs
            // are rebuilt from a grown adapter.
            if (tabs != null && selectedTabPosition != position && position < tabCount) {
                // Select the tab, only updating the indicator if we're not being dragged/settled
                // (since onPageScrolled will handle that).
                val updateIndicator = (currentState == ViewPager.SCROLL_STATE_IDLE
                        || currentState == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_IDLE)
                tabs.selectTab(getTabAt(position), updateIndicator)
            }
        }

        // Both states start as idle, so the first scroll is treated as coming from rest.
        internal fun reset() {
            previousState = ViewPager.SCROLL_STATE_IDLE
            currentState = previousState
        }
    }

    /**
     * A [OnTabSelectedListener] class which contains the necessary calls back
     * to the provided [ViewPager] so that the tab position is kept in sync.
     */
    class ViewPagerOnTabSelectedListener
    (viewPager: ViewPager) : OnTabSelectedListener {
        private val viewPager: ViewPager

        init {
            this.viewPager = viewPager
        }

        override fun onTabSelected(tab: Tab) {
            viewPager.currentItem = tab.position
        }

        override fun onTabUnselected(tab: Tab) {}

        override fun onTabReselected(tab: Tab) {}
    }

    /**
     * Any data change or invalidation rebuilds all tabs and drops the current selection.
     */
    private inner class PagerDataSetObserver : DataSetObserver() {
        override fun onChanged() {
            populateFromPagerAdapter()
        }

        override fun onInvalidated() {
            populateFromPagerAdapter()
        }
    }

    internal inner class SlidingTabStrip
    /**
     * @param context The display context
     */
    (context: Context) : LinearLayout(context) {
        private var selectedPosition = -1
        private var indicatorHeight = 0
        private val indicatorPaint: Paint
        internal val indicatorColor: Int get() = indicatorPaint.color
        private var indicatorAnimator: ValueAnimator? = null
        private var indicatorLeft = -1
        private var indicatorRight = -1
        private var layoutDirection = -1
        private var indicatorOffset = 0f

        init {
            indicatorHeight = DensityUtil.dip2px(context, 2.0)
            orientation = HORIZONTAL
            // LinearLayout skips drawing when it has no background. Without this line the
            // indicator would never be painted.
            setWillNotDraw(false)

            indicatorPaint = Paint()

        }


        internal fun setIndicatorColor(color: Int) {
            if (indicatorPaint.color != color) {
                indicatorPaint.color = color
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        internal fun setIndicatorHeight(size: Int) {
            if (indicatorHeight != size) {
                indicatorHeight = size
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }


        // Direct position updates override any indicator animation that is running.
        internal fun setScrollPositionAndUpdate(position: Int, positionOffset: Float) {
            if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
                indicatorAnimator!!.cancel()
            }
            selectedPosition = position
            indicatorOffset = positionOffset

            updateIndicatorPosition()
        }

        /**
         * Set the indicator position based on the current selected position and offset,
         * according to the indicator mode.
         */
        private fun updateIndicatorPosition() {
            val selectedTitle = getChildAt(selectedPosition)

            var left: Int
            var right: Int
            when (indicatorMode) {
                INDICATOR_MODE_BACKGROUND -> if (selectedTitle != null && selectedTitle.width > 0) {
                    left = selectedTitle.left
                    right = selectedTitle.right

                    if (selectedTitle is TabView) {
                        calculateIndicatorBounds(selectedTitle, tabBounds)
                        // Background mode widens the text bounds by 12dp on each side to form the
                        // pill.
                        left = tabBounds.left.toInt() - DensityUtil.dip2px(context, 12.0)
                        right = tabBounds.right.toInt() + DensityUtil.dip2px(context, 12.0)
                    }

                    if (indicatorOffset > 0f && selectedPosition < childCount - 1) {
                        // Draw the selection partway between the tabs
                        val (nextLeft, nextRight) = indicatorSpan(getChildAt(selectedPosition + 1))
                        // This is a linear blend toward the next tab, widened by the same 12dp.
                        // For example, an offset of 0.25 from left 100 toward 300 gives 0.25*300 +
                        // 0.75*100 = 150.
                        left = (indicatorOffset * (nextLeft - DensityUtil.dip2px(context, 12.0)) + (1.0f - indicatorOffset) * left).toInt()
                        right = (indicatorOffset * (nextRight + DensityUtil.dip2px(context, 12.0)) + (1.0f - indicatorOffset) * right).toInt()
                    }
                } else {
                    left = -1
                    right = -1
                }
                INDICATOR_MODE_ADAPTIVE -> if (selectedTitle != null && selectedTitle.width > 0) {
                    left = selectedTitle.left
                    right = selectedTitle.right

                    if (selectedTitle is TabView) {
                        calculateIndicatorBounds(selectedTitle, tabBounds)
                        left = tabBounds.left.toInt()
                        right = tabBounds.right.toInt()
                    }

                    if (indicatorOffset > 0f && selectedPosition < childCount - 1) {
                        // Draw the selection partway between the tabs
                        val (nextLeft, nextRight) = indicatorSpan(getChildAt(selectedPosition + 1))
                        left = (indicatorOffset * nextLeft + (1.0f - indicatorOffset) * left).toInt()
                        right = (indicatorOffset * nextRight + (1.0f - indicatorOffset) * right).toInt()
                    }
                } else {
                    left = -1
                    right = -1
                }
                else -> if (selectedTitle != null && selectedTitle.width > 0) {
                    // Fixed mode uses an indicatorFixedWidth-wide bar centered on the tab. For
                    // example, a tab at 100..220 with width 32 gives 144..176.
                    val w = indicatorFixedWidth / 2
                    val center = (selectedTitle.right + selectedTitle.left) / 2
                    left = (center - w).toInt()
                    right = (center + w).toInt()
                    if (indicatorOffset > 0f && selectedPosition < childCount - 1) {
                        // Draw the selection partway between the tabs
                        val nextTitle = getChildAt(selectedPosition + 1)
                        val nextCenter = (nextTitle.right + nextTitle.left) / 2
                        left = (indicatorOffset * (nextCenter - w).toInt() + (1.0f - indicatorOffset) * left).toInt()
                        right = (indicatorOffset * (nextCenter + w).toInt() + (1.0f - indicatorOffset) * right).toInt()
                    }
                } else {
                    left = -1
                    right = -1
                }
            }
            setIndicatorBounds(left, right)
        }

        internal fun animateIndicatorTo(position: Int, duration: Int) {
            if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
                indicatorAnimator!!.cancel()
            }

            val targetView = getChildAt(position)


            // With no child at the position, the indicator is placed without animation from the
            // current selectedPosition.
            if (targetView == null) {
                // If we don't have a view, just update the position now and return
                updateIndicatorPosition()
                return
            }

            var left = 0
            var right = 0
            when (indicatorMode) {
                INDICATOR_MODE_BACKGROUND -> if (targetView.width > 0) {
                    left = targetView.left
                    right = targetView.right

                    if (targetView is TabView) {
                        calculateIndicatorBounds(targetView, tabBounds)
                        left = tabBounds.left.toInt()
                        right = tabBounds.right.toInt()
                        left = left - DensityUtil.dip2px(context, 12.0)
                        right = right + DensityUtil.dip2px(context, 12.0)
                    }
                } else {
                    left = -1
                    right = -1
                }
                INDICATOR_MODE_ADAPTIVE -> if (targetView.width > 0) {
                    left = targetView.left
                    right = targetView.right

                    if (targetView is TabView) {
                        calculateIndicatorBounds(targetView, tabBounds)
                        left = tabBounds.left.toInt()
                        right = tabBounds.right.toInt()
                    }
                } else {
                    left = -1
                    right = -1
                }
                else -> if (targetView.width > 0) {
                    val w = indicatorFixedWidth / 2
                    val center = (targetView.right + targetView.left) / 2
                    left = (center - w).toInt()
                    right = (center + w).toInt()
                } else {
                    left = -1
                    right = -1
                }
            }

            val startLeft = indicatorLeft
            val startRight = indicatorRight
            // Nothing animates when the target bounds already match. A fresh animator is built for
            // each move.
            if (startLeft != left || startRight != right) {
                // Setup our animator to animate the indicator
                indicatorAnimator = ValueAnimator()
                indicatorAnimator!!.interpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR
                indicatorAnimator!!.duration = duration.toLong()
                indicatorAnimator!!.setFloatValues(0f, 1f)
                indicatorAnimator!!.addUpdateListener { animator ->
                    val fraction = animator.animatedFraction
                    setIndicatorBounds(startLeft + Math.round(fraction * (left - startLeft)),
                            startRight + Math.round(fraction * (right - startRight)))
                }
                // onAnimationEnd also runs when the animator is cancelled, so selectedPosition
                // jumps to the target even when it is interrupted.
                indicatorAnimator!!.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        setSelectedPosition(position)
                        setIndicatorOffset(0f)
                    }
                })
                indicatorAnimator!!.start()
            }
        }


        /**
         * Set the boundary positions for the indicator.
         *
         * @param left  Left (or top) position
         * @param right Right (or bottom) position
         */
        internal fun setIndicatorBounds(left: Int, right: Int) {
            if (indicatorLeft != left || indicatorRight != right) {
                indicatorLeft = left
                indicatorRight = right
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        // A tab view's indicator bounds, or the whole child's left and right for any other child.
        private fun indicatorSpan(child: View): Pair<Int, Int> {
            if (child is TabView) {
                calculateIndicatorBounds(child, tabBounds)
                return tabBounds.left.toInt() to tabBounds.right.toInt()
            }
            return child.left to child.right
        }

        // The indicator follows the text width, but never narrower than 24dp, centered on the tab.
        // For example, a tab at 100..200 with 30px of text gives 135..165. Top and bottom are 0
        // because only the horizontal span is used.
        private fun calculateIndicatorBounds(child: TabView, bounds: RectF) {
            var contentWidth = child.contentWidth
            if (contentWidth < dpToPx(24.0)) {
                contentWidth = dpToPx(24.0)
            }
            val center = (child.left + child.right) / 2
            val left = center - contentWidth / 2
            val right = center + contentWidth / 2

            // This is RectF.set(left, top, right, bottom) written as an indexed assignment.
            bounds[left.toFloat(), 0f, right.toFloat()] = 0f
        }


        override fun onRtlPropertiesChanged(layoutDirection: Int) {
            super.onRtlPropertiesChanged(layoutDirection)

            // Workaround for a bug before Android M where the layout direction gets reset to LTR.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && this.layoutDirection != layoutDirection) {
                requestLayout()
                this.layoutDirection = layoutDirection
            }
        }

        // Both modes replace LinearLayout's widths so they match the gaps used in onLayout. Fixed
        // mode splits the width minus (n+1) 16dp gutters equally. For example, at density 1, 360px
        // with 3 tabs leaves 296px, so each tab gets 98px. Scrollable mode sums the child widths
        // plus (n+1) 32dp gaps and is never narrower than LinearLayout's own result.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            when (mode) {
                MODE_FIXED -> {
                    val width = View.MeasureSpec.getSize(widthMeasureSpec)
                    val padding = (childCount + 1) * DensityUtil.dip2px(context, 16.0)
                    val contentWidth = width - padding
                    if (childCount > 0) {
                        val eachWidth = contentWidth / childCount

                        // Re-measure the children with an equal share of the width
                        for (i in 0 until childCount) {
                            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(eachWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
                        }
                    }
                }
                MODE_SCROLLABLE -> {
                    val totalWidth = totalChildWidth
                    val padding = (childCount + 1) * DensityUtil.dip2px(context, 32.0)
                    setMeasuredDimension(Math.max(totalWidth + padding, measuredWidth), measuredHeight)
                }
            }

        }

        private val totalChildWidth: Int
            get() {
                var childCount = childCount
                var totalWidth = 0
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    totalWidth += child.measuredWidth
                }
                return totalWidth
            }

        // LinearLayout's own placement is replaced entirely. Visible children are laid left to
        // right with a gap equal to the leading padding: 16dp in fixed mode, 32dp in scrollable
        // mode. GONE children take no space.
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val paddingL = when (mode) {
                MODE_FIXED -> DensityUtil.dip2px(context, 16.0)
                MODE_SCROLLABLE -> DensityUtil.dip2px(context, 32.0)
                else -> 0
            }

            var startX = paddingL
            val gap = paddingL
            for (k in 0 until childCount) {
                val child = getChildAt(k)
                if (child.visibility != View.GONE) {
                    // 不是Gone的 才放
                    val childWidth = child.getMeasuredWidth()
                    child.layout(startX, t, startX + childWidth, b)
                    startX += childWidth + gap
                }
            }
            // A relayout moves the tab edges, so the running animation restarts toward the same
            // target using the time left. For example, 300ms at fraction 0.4 leaves 180ms. The
            // fraction is read after cancel, which keeps the value reached at that point.
            if (indicatorAnimator != null && indicatorAnimator!!.isRunning) {
                // If we're currently running an animation, lets cancel it and start a
                // new animation with the remaining duration
                indicatorAnimator!!.cancel()
                val duration = indicatorAnimator!!.duration
                animateIndicatorTo(selectedPosition,
                        Math.round((1f - indicatorAnimator!!.animatedFraction) * duration).toInt())
            } else {
                // If we've layed out, and we're not animating... just update our position now
                updateIndicatorPosition()
            }
        }

        // The position is fractional while paging. For example, 2 + 0.3 gives 2.3.
        internal val animatedPosition: Float
            get() = selectedPosition + indicatorOffset

        internal fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        internal fun setIndicatorOffset(offset: Float) {
            indicatorOffset = offset
        }

        // A zero-width child means layout has not yet placed every tab.
        internal fun hasUnlaidOutChild(): Boolean {
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child.width <= 0) {
                    return true
                }
            }
            return false
        }

        // The indicator is painted before super.draw, so the tab text draws on top of it. This
        // matters for the background-pill mode. No indicator is drawn when there is exactly one
        // tab.
        override fun draw(canvas: Canvas) {
            // Thick colored underline below the current selection
            // 只有一个 Tab的时候 不需要画下滑
            if (tabCount != 1 && indicatorVisibility) {
                // Left or right values of -1 mean there is no measured target, and an empty or
                // reversed span is skipped.
                if (indicatorRight > indicatorLeft && indicatorLeft >= 0) {

                    if (indicatorMode == INDICATOR_MODE_BACKGROUND) {
                        // The drawRoundRect overload taking coordinates exists only from API 21.
                        // Earlier versions get a square-cornered block inset 8dp from the top and
                        // bottom.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(indicatorLeft.toFloat(),
                                    DensityUtil.dip2px(context, 8.0).toFloat(),
                                    indicatorRight.toFloat(),
                                    (height - DensityUtil.dip2px(context, 8.0)).toFloat(),
                                    DensityUtil.dip2px(context, 2.0).toFloat(),
                                    DensityUtil.dip2px(context, 2.0).toFloat(), indicatorPaint)
                        } else {
                            canvas.drawRect(indicatorLeft.toFloat(),
                                    DensityUtil.dip2px(context, 8.0).toFloat(),
                                    indicatorRight.toFloat(),
                                    (height - DensityUtil.dip2px(context, 8.0)).toFloat(),
                                    indicatorPaint)
                        }
                    } else {
                        canvas.drawRect(indicatorLeft.toFloat(),
                                (height - indicatorHeight).toFloat(),
                                indicatorRight.toFloat(),
                                height.toFloat(),
                                indicatorPaint)
                    }
                }
            }
            super.draw(canvas)
        }
    }

    inner class Wrapper(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

            var heightMeasureSpec = heightMeasureSpec
            // The preferred height is 48dp, or 72dp once any tab has text, plus padding. AT_MOST
            // is capped at that height, UNSPECIFIED uses it, and EXACTLY is left unchanged. For
            // example, at density 2 with text this is 144px plus padding.
            val idealHeight = dpToPx(defaultHeight.toDouble()) + paddingTop + paddingBottom
            when (View.MeasureSpec.getMode(heightMeasureSpec)) {
                View.MeasureSpec.AT_MOST -> heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        Math.min(idealHeight, View.MeasureSpec.getSize(heightMeasureSpec)), View.MeasureSpec.EXACTLY)
                View.MeasureSpec.UNSPECIFIED -> heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(idealHeight, View.MeasureSpec.EXACTLY)
            }
            val specWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val specWidthMode = View.MeasureSpec.getMode(widthMeasureSpec)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // Now super.onMeasure() has been called we check whether the child needs
            // to be re-measured
            if (childCount == 1) {
                var remeasure = false

                val child = getChildAt(0)
                when (mode) {
                    MODE_FIXED ->
                        // We only need to remeasure when they don't match exactly,
                        remeasure = child.measuredWidth != measuredWidth

                    MODE_SCROLLABLE ->
                        // We only need to remeasure when the measured width is less than the
                        // HSV itself
                        remeasure = child.measuredWidth < measuredWidth

                }

                if (remeasure) {
                    // Re-measure the child with a spec to take up the exact width
                    val vertical = paddingTop + paddingBottom
                    val lp = child.layoutParams
                    val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                            vertical, lp.height)
                    child.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                            childHeightMeasureSpec)
                }
            }
        }

    }
}
