/*
 * A navigation bar view with a back area, a title with an optional icon, a close button and a row
 * of right-hand menu items. It is configured from XML attributes when constructed and from setters
 * afterwards. Construction inflates the layout into the bar, applies the attributes, may add one
 * text menu item, binds click handlers and then calls onInit. Menu items are BarItem objects made
 * by newItem; each builds its view lazily when it is added with addRightItem. The bar holds the
 * shared menu text size, padding and colour, which items read when their view is built and which
 * the menu setters push to items already in the panel.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.iconfont.YZIconFontView
import com.youzan.wantui.util.ImageHelper

/**
 * Apart from the three menu style fields, all state lives in the inflated child views, which each
 * method looks up by id on every call.
 */
open class YZNavigationBar : RelativeLayout {

    companion object {
        /**
         * This is the id of the item created from the rightItemText attribute. It equals BarItem's
         * default itemId, so listeners cannot tell that item by id from items left at the default.
         */
        const val DEFAULT_RIGHT_ID = -1
    }

    /**
     * Null means no menu text size is configured, so updateView leaves the text view's own size.
     * It is set from the attribute when that is not -1, or by setMenuTextSize.
     */
    private var mMenuTextSize: Int? = null
    /**
     * refreshTvPadding uses this as each default menu view's left padding, with null treated as 0.
     */
    private var mMenuPadding: Int? = null
    /**
     * Applied to a menu item when its default view is built, and pushed to existing items by
     * setMenuTextColor.
     */
    private var mMenuTextColor: ColorStateList? = null

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors used by code and by
     * XML inflation, and each of them runs initAttributes after super.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    /**
     * RelativeLayout has this four-argument constructor only from API 21. defStyleRes is not
     * passed on to obtainStyledAttributes in initAttributes.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initAttributes(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initAttributes(context: Context, set: AttributeSet?) {
        // Inflating into this must come first, because every findViewById below and in the public
        // setters expects bar_title, bar_back, right_item_panel and the other ids to exist as
        // children.
        View.inflate(context, R.layout.yzwidget_nav_bar, this)
        // Sizes and resource ids are read with -1 meaning "not set", and each later step checks
        // for -1 so that an absent attribute leaves the layout's own value.
        val array = context.obtainStyledAttributes(set, R.styleable.yzwidget_YZNavigationBar)
        val title = array.getString(R.styleable.yzwidget_YZNavigationBar_yzwidget_title)
        val titleColor =
            array.getColorStateList(R.styleable.yzwidget_YZNavigationBar_yzwidget_titleTextColor)
        val backText = array.getString(R.styleable.yzwidget_YZNavigationBar_yzwidget_backText)
        val backColor =
            array.getColorStateList(R.styleable.yzwidget_YZNavigationBar_yzwidget_backTextColor)
        val backTextSize = array.getDimensionPixelSize(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_backTextSize,
            -1
        )
        val titleTextSize = array.getDimensionPixelSize(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_title_textSize,
            -1
        )
        val menuTextSize = array.getDimensionPixelSize(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_menu_textSize,
            -1
        )
        val menuPadding = array.getDimensionPixelSize(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_menu_padding,
            -1
        )
        val backIcon = array.getResourceId(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_backIcon,
            -1
        )
        val titleIcon = array.getResourceId(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_titleIcon,
            -1
        )
        val bold =
            array.getBoolean(R.styleable.yzwidget_YZNavigationBar_yzwidget_titleBold, false)
        val closeIcon = array.getResourceId(
            R.styleable.yzwidget_YZNavigationBar_yzwidget_closeIcon,
            -1
        )
        val showUnderLine =
            array.getBoolean(R.styleable.yzwidget_YZNavigationBar_yzwidget_underline, true)
        val menuText =
            array.getString(R.styleable.yzwidget_YZNavigationBar_yzwidget_rightItemText)
        val menuColor =
            array.getColorStateList(R.styleable.yzwidget_YZNavigationBar_yzwidget_rightItemTextColor)
        // Every value has already been copied into a local, because the TypedArray cannot be read
        // after recycle.
        array.recycle()
        // These are stored before the default menu item is built below, because that item's
        // updateView reads them through the outer instance.
        this.mMenuTextColor = menuColor
        this.mMenuTextSize = if (menuTextSize != -1) menuTextSize else null
        findViewById<View>(R.id.bar_split_line).setVisibility(if (showUnderLine) View.VISIBLE else View.GONE)
        // The close button is shown only when closeIcon is given. Otherwise it is GONE and takes
        // no space.
        findViewById<ImageView>(R.id.bar_close).apply {
            if (closeIcon != -1) {
                setImageResource(closeIcon)
            }
            visibility = if (closeIcon != -1) View.VISIBLE else View.GONE
        }

        val titleDrawable = if (titleIcon != -1) {
            AppCompatResources.getDrawable(context, titleIcon)
        } else {
            null
        }
        findViewById<TextView>(R.id.bar_title).run {
            text = title
            // Inside run, setTitleBold and setTitleIcon resolve to this bar's own methods, which
            // look up bar_title and bar_title_icon themselves.
            setTitleBold(bold)
            if (titleDrawable != null) {
                setTitleIcon(titleDrawable)
            }
            titleColor?.let {
                setTextColor(it)
            }
        }
        if (titleTextSize != -1) {
            setTitleTextSize(titleTextSize)
        }
        // This hides the back text view when backText is null or empty. The visibility of the
        // whole back container is decided separately below.
        setBackItemText(backText)

        backColor?.let {
            findViewById<TextView>(R.id.bar_back_title).setTextColor(it)
        }
        if (backIcon != -1) {
            findViewById<ImageView>(R.id.bar_back_icon).setImageResource(backIcon)
        }

        if (backTextSize != -1) {
            findViewById<TextView>(R.id.bar_back_title).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                backTextSize.toFloat()
            )
        }

        // The back area stays visible when either text or an icon is given. For example, a
        // backIcon with no backText shows only the icon.
        findViewById<LinearLayout>(R.id.bar_back).apply {
            visibility = if (!TextUtils.isEmpty(backText) || backIcon != -1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // This runs even when the attribute is absent, so the stored value can be -1. It becomes
        // the close icon's left margin and the menu items' left padding.
        setMenuPadding(menuPadding)

        // An item is created only for non-empty text and is appended last. Padding, size and
        // colour are already stored, so it is built with them.
        if (!TextUtils.isEmpty(menuText)) {
            newItem().setText(menuText).apply { this.itemId = DEFAULT_RIGHT_ID }
                .also {
                    this.addRightItem(it)
                }
        }
        // onInit runs after all children are configured and their handlers are bound.
        bindClickListeners()
        onInit(context)
    }

    /**
     * Each handler reads listener or mCloseListener at click time, so a listener set after
     * construction works without rebinding.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.bar_title).setOnClickListener {
            listener?.onTitleClick(this)
        }
        findViewById<ImageView>(R.id.bar_close).setOnClickListener {
            mCloseListener?.onCloseClick(this)
        }
        findViewById<LinearLayout>(R.id.bar_back).apply {
            setOnClickListener {
                // With no listener, a back tap finishes the host only when the view's context is
                // itself an Activity. With any other context the tap does nothing.
                if (listener == null) {
                    (context as? Activity)?.finish()
                } else {
                    listener?.onBackPress(this@YZNavigationBar)
                }
            }
        }
    }

    /**
     * 获取指定位置的item
     */
    fun getItemAt(index: Int): BarItem? {
        // An out-of-range index makes getChildAt return null, which gives null here. A child whose
        // tag is not a BarItem, such as an untagged custom view, also yields null.
        val item = findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(index)
        return if (item != null) {
            val barItem = item.tag
            if (barItem is BarItem) {
                barItem
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * This hook is called once, at the end of construction, and its default body does nothing.
     */
    open fun onInit(context: Context) {
    }

    /**
     * 创建一个将用作菜单的item
     */
    fun newItem(): BarItem {
        // The call resolves to the icon-resource overload, where -1 means no icon. The result is
        // an empty item with itemId -1.
        return newItem(-1, -1)
    }

    /**
     * Text and itemId are applied only when they are non-null, so a null itemId keeps the default
     * of -1.
     */
    fun newItem(text: CharSequence?, itemId: Int? = null): BarItem {
        return BarItem(this).apply {
            if (text != null) {
                this.setText(text)
            }
            if (itemId != null) {
                this.itemId = itemId
            }
        }
    }

    /**
     * 添加最右侧菜单，如果你已经设置菜单文本，这里添加的菜单将在上面的基础上添加
     */
    fun addRightItem(item: BarItem) {
        // Passing -1 to ViewGroup.addView appends, so the item lands after all existing menu
        // items.
        addRightItem(item, -1)
    }

    /**
     * 添加最右侧菜单，如果你已经设置菜单文本，这里添加的菜单将在上面的基础上添加
     */
    fun addRightItem(item: BarItem, index: Int) {
        // An item keeps the bar that created it, and its clicks report that bar, so an item
        // created by another bar is rejected.
        if (item.navBar !== this) {
            throw IllegalStateException("BarItem 不是由这个实例创建的")
        }
        // The mView getter builds and caches the view on first read. Adding the same item twice
        // passes the same view again, and addView throws because that view already has a parent.
        val mView = item.mView
        // This click handler replaces any listener already set on a custom view.
        mView?.setOnClickListener {
            listener?.onItemClick(item.navBar, item)
        }
        findViewById<LinearLayout>(R.id.right_item_panel).addView(mView, index)
    }

    /**
     * 创建一个将用作菜单的item
     */
    fun newItem(@DrawableRes iconRes: Int?, itemId: Int?): BarItem {
        // Both null and -1 mean no icon; -1 is the value newItem() passes.
        val icon = if (iconRes == null || iconRes == -1) {
            null
        } else {
            ContextCompat.getDrawable(context, iconRes)
        }
        return newItem(icon, itemId)
    }

    /**
     * 移除最右侧菜单
     */
    fun removeRightItem(index: Int) {
        // The index counts positions in the panel, including the item created from the attribute
        // if there is one.
        findViewById<LinearLayout>(R.id.right_item_panel).removeViewAt(index)
    }

    /**
     * 移除最右侧菜单
     */
    fun removeRightItem(item: BarItem) {
        if (item.navBar !== this) {
            throw IllegalStateException("BarItem 不是由这个实例创建的")
        }
        findViewById<LinearLayout>(R.id.right_item_panel).removeView(item.mView)
    }

    /**
     * 设置返回文字的颜色
     */
    fun setBackItemColor(color: Int) {
        // The Int is looked up as a colour resource id, not read as an ARGB value.
        findViewById<TextView>(R.id.bar_back_title).setTextColor(
            ContextCompat.getColor(
                context,
                color
            )
        )
    }

    /**
     * 设置返回文字的颜色
     */
    fun setBackItemColor(color: String) {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", and throws
        // IllegalArgumentException for a string it cannot parse.
        findViewById<TextView>(R.id.bar_back_title).setTextColor(Color.parseColor(color))
    }

    fun setBackItemEnable(enable: Boolean) {
        findViewById<LinearLayout>(R.id.bar_back).isEnabled = enable
    }

    /**
     * 设置返回的icon
     */
    fun setBackItemIcon(url: String) {
        // The image is set inside ImageHelper's callback, so the icon changes when that callback
        // runs, not when this method returns.
        ImageHelper.getDrawableFromUrl(context, url) {
            findViewById<ImageView>(R.id.bar_back_icon).setImageDrawable(it)
        }
    }

    /**
     * 设置返回的icon
     */
    fun setBackItemIcon(backIcon: Drawable?) {
        findViewById<ImageView>(R.id.bar_back_icon).setImageDrawable(backIcon)
    }

    /**
     * 设置返回的icon和文字之间的padding
     */
    fun setBackItemIconPadding(padding: Int) {
        // The padding goes on both sides of the back text view; the icon view is not changed.
        findViewById<TextView>(R.id.bar_back_title).setPadding(padding, 0, padding, 0)
    }

    /**
     * 设置返回的文字
     */
    fun setBackItemText(text: CharSequence?) {
        findViewById<TextView>(R.id.bar_back_title).apply {
            this.text = text
            // Only the text view follows the text. bar_back itself is not shown or hidden here;
            // setBackItemVisible does that.
            visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        }
    }

    /**
     * 限制返回文字的最大长度
     */
    fun setBackItemTextMaxEms(maxEms: Int) {
        findViewById<TextView>(R.id.bar_back_title).maxEms = maxEms
    }

    /**
     * 设置返回文字的大小
     */
    fun setBackItemTextPixelSize(size: Int) {
        findViewById<TextView>(R.id.bar_back_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun setBackItemVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.bar_back).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置关闭按钮
     */
    fun setCloseIcon(drawable: Drawable) {
        // This also makes the button visible, because it starts GONE when no closeIcon attribute
        // is set.
        findViewById<ImageView>(R.id.bar_close).apply {
            setImageDrawable(drawable)
            visibility = View.VISIBLE
        }
    }

    /**
     * 设置关闭按钮
     */
    fun setCloseIconRes(@DrawableRes res: Int) {
        findViewById<ImageView>(R.id.bar_close).apply {
            setImageResource(res)
            visibility = View.VISIBLE
        }
    }

    /**
     * 设置关闭按钮的点击监听器
     */
    fun setCloseListener(listener: IOnCloseClickListener?) {
        mCloseListener = listener
    }

    /**
     * 设置菜单的padding
     */
    fun setMenuPadding(padding: Int) {
        // The value is stored so that default views built later pick it up through
        // refreshTvPadding.
        this.mMenuPadding = padding
        findViewById<ImageView>(R.id.bar_close).apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = padding
            // Assigning layoutParams again requests a new layout, so the changed margin takes
            // effect.
            layoutParams = params
        }
        findViewById<LinearLayout>(R.id.right_item_panel).apply {
            // Only children tagged with a BarItem, which are default views, are updated. For
            // example, setMenuPadding(24) gives each default menu text a left padding of 24 px and
            // the close icon a left margin of 24 px.
            for (i in 0 until childCount) {
                val item = findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(i)
                val barItem = item.tag
                if (barItem is BarItem) {
                    barItem.refreshTvPadding()
                }
            }
        }
    }

    /**
     * 设置最右侧菜单的文字颜色
     */
    fun setMenuTextColor(textColor: ColorStateList?) {
        // The colour is stored for items built later. When it is null, existing items keep their
        // colour, because refreshTvColor skips null.
        this.mMenuTextColor = textColor
        findViewById<LinearLayout>(R.id.right_item_panel).apply {
            for (i in 0 until childCount) {
                val item = findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(i)
                val barItem = item.tag
                if (barItem is BarItem) {
                    barItem.setTextColor(textColor)
                }
            }
        }
    }

    /**
     * 设置最右侧菜单的文字大小
     */
    fun setMenuTextSize(size: Int) {
        // The size is written in pixels straight to each default TextView rather than through the
        // item.
        this.mMenuTextSize = size
        findViewById<LinearLayout>(R.id.right_item_panel).apply {
            for (i in 0 until childCount) {
                val item = findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(i)
                val barItem = item.tag
                if (barItem is BarItem) {
                    val v = barItem.defaultView
                    if (v is TextView) {
                        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
                    }
                }
            }
        }
    }

    /**
     * 是否显示分割线
     */
    fun setSplitLineVisible(visible: Boolean) {
        findViewById<View>(R.id.bar_split_line).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置title的文字
     */
    fun setTitle(title: CharSequence?) {
        // Unlike setBackItemText, an empty title does not hide the view.
        findViewById<TextView>(R.id.bar_title).text = title
    }

    fun setTitleBold(bold: Boolean) {
        // Fake bold draws the current typeface with a thicker stroke instead of switching to a
        // bold font.
        findViewById<TextView>(R.id.bar_title).paint.apply {
            this.isFakeBoldText = bold
        }
    }

    /**
     * 设置Title的icon
     */
    fun setTitleIcon(url: String?) {
        ImageHelper.getDrawableFromUrl(context, url) {
            setTitleIcon(it)
        }
    }

    /**
     * 设置Title的icon
     */
    fun setTitleIcon(@DrawableRes titleIcon: Int?) {
        // A null id is ignored. Unlike newItem(iconRes), there is no check for -1 here.
        if (titleIcon != null) {
            setTitleIcon(ContextCompat.getDrawable(context, titleIcon))
        }
    }

    /**
     * 限制title文字的最大长度
     */
    fun setTitleMaxEms(maxEms: Int) {
        findViewById<TextView>(R.id.bar_title).maxEms = maxEms
    }

    /**
     * 设置title的文字颜色
     */
    fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.bar_title).setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * 设置title的文字颜色
     */
    fun setTitleTextColor(color: String) {
        findViewById<TextView>(R.id.bar_title).setTextColor(Color.parseColor(color))
    }

    /**
     * 设置title的文字大小
     */
    fun setTitleTextSize(size: Int) {
        findViewById<TextView>(R.id.bar_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    /**
     * 设置Title的icon
     */
    fun setTitleIcon(titleIcon: Drawable?) {
        // A null drawable never hides the title icon. Once shown, the icon stays visible and only
        // its image can be replaced.
        if (titleIcon != null) {
            findViewById<ImageView>(R.id.bar_title_icon).apply {
                visibility = View.VISIBLE
                setImageDrawable(titleIcon)
            }
        }
    }

    /**
     * 创建一个将用作菜单的item
     */
    fun newItem(icon: Drawable?, itemId: Int?): BarItem {
        return BarItem(this).apply {
            if (icon != null) {
                this.setIcon(icon)
            }
            if (itemId != null) {
                this.itemId = itemId
            }
        }
    }

    /**
     * 设置返回菜单项的点击监听器
     */
    var listener: IOnItemClickListener? = null

    private var mCloseListener: IOnCloseClickListener? = null

    /**
     * 点击回调
     */
    interface IOnItemClickListener {
        /**
         * 返回按钮的点击
         */
        fun onBackPress(navBar: YZNavigationBar) = Unit

        /**
         * 菜单点击
         */
        fun onItemClick(navBar: YZNavigationBar, item: BarItem) = Unit

        /**
         * title的点击
         */
        fun onTitleClick(navBar: YZNavigationBar) = Unit
    }

    /**
     * 关闭按钮的点击回调
     */
    interface IOnCloseClickListener {
        /**
         * This has no default body, so every implementation must provide it, unlike the methods of
         * IOnItemClickListener.
         */
        fun onCloseClick(navBar: YZNavigationBar)
    }

    /**
     * 作为菜单的item，目前只有 YZIconFontView 作为默认子View
     *
     */
    inner class BarItem internal constructor(val navBar: YZNavigationBar) {

        /**
         * Set by setCustomerView. When present, it is used instead of building a default view.
         */
        private var customView: View? = null
        /**
         * Caches the first mView result. After that, later setCustomerView calls no longer change
         * what the item shows.
         */
        private var view: View? = null
        /**
         * Kept so that setEnable called before the view exists still takes effect when mView is
         * first read.
         */
        private var enabled = true
        /**
         * True only after setTextAndIcon. setIcon and setText reset it, so the last of these calls
         * decides the display mode.
         */
        private var textAndIconMode = false
        var mIcon: Drawable? = null
            private set
        var text: CharSequence? = null
            private set
        private var textColor: ColorStateList? = null
        /**
         * setEnable checks this so it does not build the view early just to apply the flag.
         */
        private var viewCreated = false
        /**
         * Null for items that use a custom view, which is why every styling step uses a safe cast.
         */
        var defaultView: View? = null
            private set

        /**
         * 自定义这个item的id
         */
        var itemId = -1

        val mView: View?
            get() {
                if (view == null) {
                    view = customView ?: createDefaultView()
                }
                viewCreated = true
                view?.isEnabled = enabled
                return view
            }

        private fun createDefaultView(): View {
            return YZIconFontView(navBar.context).also {
                defaultView = it
                updateView()
                // The tag lets getItemAt and the menu setters find the BarItem from a panel child.
                it.tag = this
            }
        }

        /**
         * 更新UI
         */
        internal fun updateView() {
            // tv is null for a custom view, so the styling steps below skip it.
            val tv = defaultView as? TextView

            // Keeps the view's default size when no menu size has been stored.
            mMenuTextSize?.let { tv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
            // This base colour is overridden below only when the bar has a menu colour.
            tv?.setTextColor(
                ContextCompat.getColorStateList(
                    navBar.context,
                    R.color.yzwidget_base_n8
                )
            )

            tv?.gravity = Gravity.CENTER
            tv?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            this.refreshTvPadding()
            val padding = navBar.context.resources.getDimensionPixelSize(R.dimen.dp_4)
            // This replaces the item's own stored colour with the bar's menu colour, so a colour
            // set on the item before its view is built does not survive.
            setTextColor(mMenuTextColor)
            val icon = this.mIcon

            // There are three cases. Text-and-icon mode shows the text with the icon on its right;
            // otherwise an icon shows alone with insets; with no icon, only the text shows.
            if (textAndIconMode) {
                tv?.text = text
                tv?.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            } else {
                if (icon != null) {
                    // The let block returns 0, so the inset is 0 left, padding top, 0 right and
                    // padding bottom. With padding p, the icon gets p of space above and below it
                    // and none at the sides.
                    tv?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        InsetDrawable(icon, padding.let {
                            0
                        }, padding, 0, padding),
                        null
                    )
                } else {
                    // The text is set only when there is no icon, so an item that stores both but
                    // is not in text-and-icon mode shows just the icon.
                    tv?.text = text
                }
            }
        }

        /**
         * 刷新菜单的padding
         */
        fun refreshTvPadding() {
            (defaultView as? TextView)?.setPadding(mMenuPadding ?: 0, 0, 0, 0)
        }

        /**
         * 设置这个item的自定义view
         */
        fun setCustomerView(view: View): BarItem {
            this@BarItem.customView = view
            return this
        }

        /**
         * 启用或禁用这个view
         */
        fun setEnable(enable: Boolean) {
            this.enabled = enable
            // Before the view exists, the flag waits for the mView getter, which applies it.
            if (viewCreated) {
                mView?.isEnabled = this.enabled
            }
        }

        /**
         * 设置这个item的图标
         */
        fun setIcon(iconRes: Int): BarItem {
            return setIcon(ContextCompat.getDrawable(navBar.context, iconRes))
        }

        /**
         * 设置这个item的图标
         */
        fun setIcon(icon: Drawable?): BarItem {
            // setIcon only stores the icon; a default view shows it when updateView runs as the
            // view is built.
            textAndIconMode = false
            this.mIcon = icon
            return this
        }

        /**
         * 通过这个url设置菜单的资源
         */
        fun setIcon(url: String?): BarItem {
            textAndIconMode = false
            // The icon is replaced, and the default view refreshed, only when ImageHelper's
            // callback runs. This also updates a view that already exists.
            ImageHelper.getDrawableFromUrl(navBar.context, url) {
                mIcon = it
                updateView()
            }
            return this
        }

        fun setTextColor(textColor: ColorStateList?): BarItem {
            this.textColor = textColor
            // The colour applies at once if the default view exists. A null colour is stored but
            // leaves the view's colour unchanged.
            refreshTvColor()
            return this
        }

        fun refreshTvColor() {
            (defaultView as? TextView)?.apply {
                this@BarItem.textColor?.let {
                    setTextColor(it)
                }
            }
        }

        /**
         * 设置这个item要显示的文本
         */
        fun setText(text: CharSequence?): BarItem {
            // setText only stores the text; it reaches the view when updateView runs.
            textAndIconMode = false
            this.text = text
            return this
        }

        /**
         * 同时设置这个item要显示的文本和图标
         */
        fun setTextAndIcon(text: CharSequence?, icon: Drawable?): BarItem {
            textAndIconMode = true
            this.text = text
            this.mIcon = icon
            return this
        }
    }
}
