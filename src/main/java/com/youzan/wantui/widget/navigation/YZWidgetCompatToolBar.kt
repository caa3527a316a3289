/*
 * Swaps the stock Toolbar title and navigation button for a back image and a title text inflated
 * from its own layout, and the overridden setters write to those views. Init reads the styled
 * attributes, recycles them, then applies them through the same setters that code calls. Safe
 * calls cover the time before init assigns the fields, and each layout pass re-centers the title
 * across the full width.
 */
package com.youzan.wantui.widget.navigation

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.youzan.wantui.R

/**
 * Description:
 * 对 ToolBar 简易封装
 *      ========= xml ========
 *      navigationIcon  设置 返回按钮图标
 *      title           设置 Toolbar 标题文字
 *      titleTextAppearance   标题文字样式
 *      titleTextColor   标题文字颜色
 *      ========= code =======
 *      YZWidgetCompatToolBar.setNavigationOnClickListener   设置返回按钮点击事件
 *      YZWidgetCompatToolBar.getTitleView                   获取 titleView 对象 进行文字大小，样式修改
 */
class YZWidgetCompatToolBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private var backButton: AppCompatImageView? = null

    var titleView: TextView? = null
        private set

    init {
        // Inflates the layout with this toolbar as parent, so the back image and title exist
        // before they are looked up.
        View.inflate(context, R.layout.yzwidget_compat_toolbar, this)
        backButton = findViewById(R.id.toolbar_back)
        titleView = findViewById(R.id.toolbar_title)
        // With no attrs, as when the toolbar is built from code, none of the fallback size, colour
        // or bold style below is applied.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.YZWidgetCompatToolBar).apply {
                val title = getText(R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_title)
                val titleSize = getDimensionPixelSize(
                    R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_title_text_size,
                    resources.getDimensionPixelSize(R.dimen.sp_18)
                )
                val titleColor = getColor(
                    R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_title_text_color,
                    ContextCompat.getColor(context, R.color.yzwidget_base_w)
                )
                val isBold = getBoolean(
                    R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_title_text_bold, true
                )
                val titleAppearanceId = getResourceId(
                    R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_title_text_appearance, 0
                )
                val navigationIcon =
                    getDrawable(R.styleable.YZWidgetCompatToolBar_yzwidget_toolbar_navigation_icon)
                // Every value is read before recycle, since the TypedArray must not be used after
                // it.
                recycle()
                if (!TextUtils.isEmpty(title)) {
                    // Qualified because the local title shadows the property; an empty or missing
                    // attribute leaves the layout's text untouched.
                    this@YZWidgetCompatToolBar.title = title
                }
                setTitleTextColor(titleColor)
                // The dimension is already in pixels, so PX units keep it from being scaled a
                // second time.
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
                titleView?.apply {
                    typeface = Typeface.create(typeface, if (isBold) Typeface.BOLD else Typeface.NORMAL)
                }
                // Applied after size and colour, so any size or colour the appearance defines
                // overrides them.
                if (titleAppearanceId != 0) {
                    setTitleTextAppearance(context, titleAppearanceId)
                }
                if (navigationIcon != null) {
                    this@YZWidgetCompatToolBar.navigationIcon = navigationIcon
                }
            }

        }
    }


    /**
     * Skips super, so the icon lands only on the inflated back image, not on Toolbar's own
     * navigation button.
     */
    override fun setNavigationIcon(icon: Drawable?) {
        backButton?.setImageDrawable(icon)
    }

    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }

    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        backButton?.setOnClickListener(listener)
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView?.setTextAppearance(resId)
        } else {
            titleView?.setTextAppearance(context, resId)
        }
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        titleView?.setTextColor(color)
    }

    /**
     * Lets the superclass place the children, then moves only the title: with a 1080px toolbar and
     * a 300px title, left = 390 and right = 690, while top and bottom stay as placed.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val measuredWidth: Int = measuredWidth
        val titleMeasuredWidth = titleView!!.measuredWidth
        val left: Int = (measuredWidth - titleMeasuredWidth) / 2
        val right: Int = left + titleMeasuredWidth
        val top: Int = titleView!!.top
        titleView!!.layout(left, top, right, titleView!!.bottom)
    }

}
