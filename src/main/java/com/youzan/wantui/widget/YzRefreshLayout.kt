/*
 * Wraps SmartRefreshLayout with a YzClassicHeader and a YzClassicFooter that are installed at
 * construction and then tuned from XML attributes. The init block runs after the super constructor
 * and before the two-argument constructor body, so both views exist when the attributes are
 * applied. The one-argument constructor passes a null AttributeSet and keeps the init defaults.
 * The setters and switchDisplayMode act only on these two views.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youzan.wantui.R

class YzRefreshLayout : SmartRefreshLayout {



    constructor(context: Context) : this(context,null)

    /**
     * Both are assigned only in init, which every constructor reaches through the two-argument
     * one.
     */
    private var headerView : YzClassicHeader
    private var footerView : YzClassicFooter

    init {
        headerView = YzClassicHeader(context)
        footerView = YzClassicFooter(context)
        headerView.setProgressResource(R.drawable.yzwidget_spinner_inner_holo)
        footerView.setProgressResource(R.drawable.yzwidget_spinner_inner_holo)
        // dp_16 is read as pixels and truncated by toInt, giving equal top and bottom padding.
        headerView.setPadding(0,resources.getDimension(R.dimen.dp_16).toInt(),0,resources.getDimension(R.dimen.dp_16).toInt())
        footerView.setPadding(0,resources.getDimension(R.dimen.dp_16).toInt(),0,resources.getDimension(R.dimen.dp_16).toInt())
        this.setRefreshHeader(headerView)
        this.setRefreshFooter(footerView)
        // The last-update time starts off; the XML attribute can turn it back on.
        setEnableLastTime(false)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        attributeSet?.run {
            val typedArray = context.obtainStyledAttributes(this,R.styleable.yzwidget_YzRefreshLayout)
            val headerColor = typedArray.getColor(R.styleable.yzwidget_YzRefreshLayout_yzwidget_header_color,0)
            val footerColor = typedArray.getColor(R.styleable.yzwidget_YzRefreshLayout_yzwidget_footer_color,0)
            val enableLastTime = typedArray.getBoolean(R.styleable.yzwidget_YzRefreshLayout_yzwidget_enable_update_time,false)
            val enableLoadMore = typedArray.getBoolean(R.styleable.yzwidget_YzRefreshLayout_yzwidget_enable_load_more,true)
            // 0 is also the default for a missing color, so only a non-zero color is applied.
            if (headerColor != 0){
                setHeaderPrimaryColor(headerColor)
            }
            if (footerColor !=0) {
                setFooterPrimaryColor(footerColor)
            }
            setEnableLastTime(enableLastTime)
            setEnableLoadMore(enableLoadMore)
            val attrDisplayMode = R.styleable.yzwidget_YzRefreshLayout_yzwidget_display_mode
            if (typedArray.hasValue(attrDisplayMode)) {
                // The attribute is read as a color: 0 selects the light mode, and any other value
                // selects the dark mode.
                val isLight = typedArray.getColor(attrDisplayMode,0) == 0
                switchDisplayMode(isLight)
            }
            typedArray.recycle()
        }
    }

    /**
     * Returns this, as the two color setters do, so calls can be chained.
     */
    fun setEnableLastTime(enable : Boolean) : YzRefreshLayout{
        headerView.setEnableLastTime(enable)
        return this
    }

    fun setFooterPrimaryColor(color : Int): YzRefreshLayout {
        footerView.setPrimaryColor(color)
        return this
    }

    fun setHeaderPrimaryColor(color : Int): YzRefreshLayout{
        headerView.setPrimaryColor(color)
        return this
    }



    /**
     * 切换刷新头部和加载尾部的亮色/暗色显示模式
     */

    fun switchDisplayMode(isLight : Boolean){
        val arrowDown = R.drawable.yzwidget_arrow_down
        val arrowDownLight = R.drawable.yzwidget_arrow_down_light
        val spinerOuterHolo = R.drawable.yzwidget_spinner_outer_holo
        val spinerInnerHolo = R.drawable.yzwidget_spinner_inner_holo
        // Light mode pairs white text with the light arrow and outer spinner; dark mode uses
        // base_n8 text, the plain arrow and the inner spinner already set in init.
        val colorFont = if(isLight) android.R.color.white else R.color.yzwidget_base_n8
        headerView.setArrowDrawable(resources.getDrawable(if(isLight) arrowDownLight else arrowDown))
        headerView.setProgressDrawable(resources.getDrawable(if(isLight) spinerOuterHolo else spinerInnerHolo))
        footerView.setArrowDrawable(resources.getDrawable(if(isLight) arrowDownLight else arrowDown))
        footerView.setProgressDrawable(resources.getDrawable(if(isLight) spinerOuterHolo else spinerInnerHolo))
        headerView.setForegroundColor(resources.getColor(colorFont))
        footerView.setForegroundColor(resources.getColor(colorFont))
    }
}
