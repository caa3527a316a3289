/*
 * A horizontal LinearLayout inflates a layout holding a label TextView, a Space and a left
 * FrameLayout, and can swap its label for a spinning ZanProgressBar while loading. Construction
 * runs initView and then applyAttributes, which reads XML attributes in a fixed order: text size,
 * texts, loader visibility, text color and measure type, which sets minimum size, padding, text
 * size and the bar size. It then creates the progress bar and applies the color style last, so the
 * style can tint a bar that already exists. showLoading and hideLoading toggle the container, the
 * label, clickability and the selected state through super.setSelected, because the public
 * setSelected is a no-op. Colors come either from a fixed ColorStyle entry or from a
 * LoadingButtonStyle built into a StateListDrawable.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.bean.LoadingButtonStyle
import com.youzan.wantui.shape.RadiusBorderShape
import com.youzan.wantui.util.getDimension

class LoadingButton constructor(context: Context?, attrs: AttributeSet?,
                                defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val MEASURE_TYPE_SMALL = 0
        const val MEASURE_TYPE_MID = 1
        const val MEASURE_TYPE_BIG = 2
        const val MEASURE_TYPE_SUR_BIG = 3

        const val FLAG_TEXT_SIZE_BIG = 0
        const val FLAG_TEXT_SIZE_SMALL = 1
        const val FLAG_TEXT_SIZE_MIDDLE = 2
        const val FLAG_TEXT_SIZE_SUPER_BIG = 3

        const val FLAG_COLOR_STYLE_NORMAL = 0
        const val FLAG_COLOR_STYLE_NORMAL_STROKE = 1
        const val FLAG_COLOR_STYLE_SECONDARY = 2
        const val FLAG_COLOR_STYLE_SECONDARY_STROKE = 3
        const val FLAG_COLOR_HINT = 4
        const val FLAG_COLOR_WARNING = 5

        const val FLAG_INVALID_ID = -1
    }

    /**
     * Child count right after inflation; any child at or beyond this index was added later, for
     * example nested in XML, and onMeasure moves it into the left container.
     */
    private var leftViewIndex: Int = 0
    /**
     * Stays null until setupProgressBar runs inside applyAttributes, which is why callers reach it
     * through safe calls.
     */
    private var progressBar: ZanProgressBar? = null
    /**
     * Normal label, kept so hideLoading can restore it after showLoading has shown loadingText
     * instead.
     */
    private var text: String? = ""
    private var loadingText: String? = ""


    /**
     * Edge length in pixels for the progress bar, set only by applyMeasureType; with no valid
     * measure type it stays 0 and the bar gets 0x0 layout params.
     */
    private var progressBarSize: Int = 0

    /**
     * Each entry holds a dimension resource id that refreshTextSize resolves to pixels; SMALL and
     * MIDDLE point at the same resource.
     */
    enum class TextSize(val textSize: Int) {
        SMALL(R.dimen.sp_14),
        MIDDLE(R.dimen.sp_14),
        BIG(R.dimen.sp_16),
        SUPER_BIG(R.dimen.sp_18);
    }

    /**
     * Each entry bundles a background drawable, a text color resource read as a ColorStateList,
     * the bar's arc color and its track color, all read by applyColorStyle.
     */
    enum class ColorStyle(
        val modeFlag: Int,
        val background: Int,
        val textColor: Int,
        val progressColor: Int,
        val progressBgColor: Int
    ) {
        NORMAL(
            FLAG_COLOR_STYLE_NORMAL, R.drawable.yzwidget_btn_solid_corner_dsb4,
            R.color.yzwidget_base_w, R.color.yzwidget_base_w, R.color.yzwidget_base_mc5
        ),

        NORMAL_STROKE(
            FLAG_COLOR_STYLE_NORMAL_STROKE, R.drawable.yzwidget_btn_stroke_dsb4,
            R.color.yzwidget_color_text_dsb4, R.color.yzwidget_base_mc1, R.color.yzwidget_base_mc4
        ),

        SECONDARY(
            FLAG_COLOR_STYLE_SECONDARY, R.drawable.yzwidget_btn_solid_corner_dsb5,
            R.color.yzwidget_color_text_dsb5, R.color.yzwidget_base_w, R.color.yzwidget_alpha_16_black
        ),

        SECONDARY_STROKE(
            FLAG_COLOR_STYLE_SECONDARY_STROKE, R.drawable.yzwidget_btn_stroke_dsb5,
            R.color.yzwidget_color_text_dsb5, R.color.yzwidget_base_n2, R.color.yzwidget_base_n5
        ),

        HINT(
            FLAG_COLOR_HINT, R.drawable.yzwidget_btn_solid_corner_hint,
            R.color.yzwidget_base_w, R.color.yzwidget_base_w, R.color.yzwidget_base_o5
        ),
        WARNING(
                FLAG_COLOR_WARNING, R.drawable.yzwidget_btn_solid_corner_warning,
                R.color.yzwidget_base_w, R.color.yzwidget_base_w, R.color.yzwidget_base_r5
        );

    }

    /**
     * Every assignment reapplies background, text color and bar colors, even when the value is
     * unchanged.
     */
    var colorStyle: ColorStyle = ColorStyle.NORMAL
        set(value) {
            field = value
            applyColorStyle()
        }



    var textSizeStyle: TextSize = TextSize.BIG
        set(value) {
            field = value
            refreshTextSize()
        }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflation must come first because every helper below finds its child views by id.
     */
    init {
        initView()
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_LoadingButton)
        array?.apply {
            // A missing attribute yields FLAG_INVALID_ID, which setTextSizeStyle maps to BIG.
            setTextSizeStyle(array.getInt(R.styleable.yzwidget_LoadingButton_yzwidget_textSizeStyle, FLAG_INVALID_ID))
            text = array.getString(R.styleable.yzwidget_LoadingButton_android_text)
            updateText(text)
            loadingText = array.getString(R.styleable.yzwidget_LoadingButton_yzwidget_loadingText)
            // The container starts hidden unless the attribute is true, and updateSpaceVisibility
            // then hides the spacer as well.
            setLoadingVisible(array.getBoolean(R.styleable.yzwidget_LoadingButton_yzwidget_left_view_visible, false))
            val colors = array.getColorStateList(R.styleable.yzwidget_LoadingButton_android_textColor)
            // When the attribute is absent, colors is null and setTextColor leaves the label
            // untouched.
            setTextColor(colors)
            val measureType: Int = array.getInt(R.styleable.yzwidget_LoadingButton_yzwidget_button_measure_type, FLAG_INVALID_ID)
            // Each valid measure type assigns textSizeStyle, so it overrides the size read from
            // the text size attribute above.
            applyMeasureType(measureType)
            // Must follow applyMeasureType so progressBarSize is known, and precede setColorStyle
            // so the style's colors reach the new bar.
            setupProgressBar()
            val flag = array.getInt(R.styleable.yzwidget_LoadingButton_yzwidget_style, FLAG_COLOR_STYLE_NORMAL)
            setColorStyle(flag)
            array.recycle()
        }
    }

    private fun setupProgressBar() {
        val bar = ZanProgressBar(context)
        val progressBarLp = FrameLayout.LayoutParams(progressBarSize, progressBarSize)
        // the time is applied to the new progress bar
        bar.setTime(1000L)
        // addLoadingView empties the container first, so the bar replaces anything already in it.
        addLoadingView(bar, progressBarLp)
        progressBar = bar
        bar.setProgressWidth(context.resources.getDimension(R.dimen.dp_2))
        progressBar?.setProgressAngle(180f)
    }

    /**
     * Each field starts at -1 as a "not set" marker. For example, MEASURE_TYPE_MID gives a minimum
     * of 82dp by 40dp, 12dp side padding, MIDDLE text and an 18dp bar.
     */
    private fun applyMeasureType(measureType: Int) {
        var minimumWidth = -1
        var minimumHeight = -1
        var newPaddingLeft = -1
        var newPaddingRight = -1
        when (measureType) {
            MEASURE_TYPE_SMALL -> {
                minimumWidth = context.getDimension(R.dimen.dp_72)
                minimumHeight = context.getDimension(R.dimen.dp_32)
                newPaddingLeft = context.getDimension(R.dimen.dp_8)
                newPaddingRight = context.getDimension(R.dimen.dp_8)
                textSizeStyle = TextSize.SMALL
                progressBarSize = context.resources.getDimensionPixelSize(R.dimen.dp_14)
            }

            MEASURE_TYPE_MID -> {
                minimumWidth = context.getDimension(R.dimen.dp_82)
                minimumHeight = context.getDimension(R.dimen.dp_40)
                newPaddingLeft = context.getDimension(R.dimen.dp_12)
                newPaddingRight = context.getDimension(R.dimen.dp_12)
                textSizeStyle = TextSize.MIDDLE
                progressBarSize = context.resources.getDimensionPixelSize(R.dimen.dp_18)
            }

            MEASURE_TYPE_BIG -> {
                minimumWidth = context.getDimension(R.dimen.dp_96)
                minimumHeight = context.getDimension(R.dimen.dp_48)
                newPaddingLeft = context.getDimension(R.dimen.dp_16)
                newPaddingRight = context.getDimension(R.dimen.dp_16)
                textSizeStyle = TextSize.BIG
                progressBarSize = context.resources.getDimensionPixelSize(R.dimen.dp_18)
            }
            MEASURE_TYPE_SUR_BIG -> {
                minimumWidth = context.getDimension(R.dimen.dp_120)
                minimumHeight = context.getDimension(R.dimen.dp_56)
                newPaddingLeft = context.getDimension(R.dimen.dp_20)
                newPaddingRight = context.getDimension(R.dimen.dp_20)
                textSizeStyle = TextSize.SUPER_BIG
                progressBarSize = context.resources.getDimensionPixelSize(R.dimen.dp_22)
            }
        }

        // Any unknown type, including FLAG_INVALID_ID, leaves height at -1, so size and padding
        // keep their current values.
        if (minimumHeight == -1) return

        this.minimumHeight = minimumHeight
        this.minimumWidth = minimumWidth
        // Only horizontal padding changes; top and bottom keep their current values.
        setPadding(newPaddingLeft, paddingTop, newPaddingRight, paddingBottom)
    }

    private fun initView() {
        this.orientation = HORIZONTAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context)
                .inflate(R.layout.yzwidget_loading_button, this)
        leftViewIndex = childCount
    }

    /**
     * Called with no argument, this clears the label, since the default is null.
     */
    private fun updateText(text: String? = null) {
        findViewById<TextView>(R.id.zan_button_text_view).text = text
    }


    private fun applyColorStyle() {
        setBackgroundResource(colorStyle.background)
        setTextColor(ContextCompat.getColorStateList(context, colorStyle.textColor))
        progressBar?.setCycleColor(ContextCompat.getColor(context, colorStyle.progressBgColor))
        progressBar?.setProgressColor(ContextCompat.getColor(context, colorStyle.progressColor))
    }

    /**
     * Unlike setLeftView, this passes explicit FrameLayout params so the bar gets its sized box.
     */
    private fun addLoadingView(view: View, lp: FrameLayout.LayoutParams) {
        findViewById<FrameLayout>(R.id.left_view_container).removeAllViews()
        findViewById<FrameLayout>(R.id.left_view_container).addView(view, lp)
    }


    private fun configureShape(
            shape: RadiusBorderShape, backgroundColor: Int, @ColorInt color: Int, strokeWidth: Float,
            radius: Float
    ) {
        shape.backgroundColor = backgroundColor
        shape.color = color
        shape.strokeWidth = strokeWidth
        shape.setRadius(radius)
    }

    /**
     * Resolves the resource to whole pixels and passes it with the PX unit, so the TextView does
     * not scale it again.
     */
    private fun refreshTextSize() {
        applyTextSize((resources.getDimensionPixelSize(textSizeStyle.textSize)).toFloat())
    }

    private fun setLeftView(view: View) {
        findViewById<FrameLayout>(R.id.left_view_container).removeAllViews()
        findViewById<FrameLayout>(R.id.left_view_container).addView(view)
    }

    private fun setLoadingVisible(visible: Boolean) {
        findViewById<FrameLayout>(R.id.left_view_container).visibility = if (visible) View.VISIBLE else View.GONE
        updateSpaceVisibility()
    }

    private fun setTextVisible(visible: Boolean) {
        findViewById<TextView>(R.id.zan_button_text_view).visibility = if (visible) View.VISIBLE else View.GONE
        updateSpaceVisibility()
    }

    /**
     * The spacer is visible only when both the label and the left container are visible, so no gap
     * sits beside a lone element.
     */
    private fun updateSpaceVisibility() {
        if (findViewById<TextView>(R.id.zan_button_text_view).visibility == View.GONE ||
            findViewById<FrameLayout>(R.id.left_view_container)
                .visibility == View.GONE) {
            findViewById<Space>(R.id.space).visibility = GONE
        } else {
            findViewById<Space>(R.id.space).visibility = VISIBLE
        }
    }

    private fun applyTextSize(textSize: Float, unit: Int = TypedValue.COMPLEX_UNIT_PX) {
        findViewById<TextView>(R.id.zan_button_text_view).setTextSize(unit, textSize)
    }

    /**
     * Restores the stored label, makes the view clickable again and clears selection through
     * super, because the override ignores outside calls.
     */
    fun hideLoading() {
        setLoadingVisible(false)
        setTextVisible(true)
        updateText(text)
        isClickable = true
        super.setSelected(false)
    }

    /**
     * Outside callers cannot change selection; only showLoading and hideLoading set it, through
     * super.
     */
    override fun setSelected(selected: Boolean) {
        // leave it empty
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Views appended after inflation are detached, and only the first of them ends up in the
        // left container, because setLeftView empties it before adding.
        if (childCount > leftViewIndex) {
            val leftView: View = getChildAt(leftViewIndex)
            removeViews(leftViewIndex, childCount - leftViewIndex)
            setLeftView(leftView)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured height becomes the minimum, so hiding the label or showing the bar later
        // cannot make the button or the container shrink.
        minimumHeight = measuredHeight
        findViewById<FrameLayout>(R.id.left_view_container).minimumHeight = findViewById<FrameLayout>(
                R.id.left_view_container).measuredHeight
    }

    /**
     * 可通过 xml 和代码两种方式设置
     */
    fun setColorStyle(modeFlag: Int) {
        // Any unknown flag falls back to NORMAL.
        colorStyle = when (modeFlag) {
            FLAG_COLOR_STYLE_NORMAL -> ColorStyle.NORMAL
            FLAG_COLOR_STYLE_NORMAL_STROKE -> ColorStyle.NORMAL_STROKE
            FLAG_COLOR_STYLE_SECONDARY -> ColorStyle.SECONDARY
            FLAG_COLOR_STYLE_SECONDARY_STROKE -> ColorStyle.SECONDARY_STROKE
            FLAG_COLOR_HINT -> ColorStyle.HINT
            FLAG_COLOR_WARNING -> ColorStyle.WARNING
            else -> ColorStyle.NORMAL
        }
    }

    /**
     * Builds state-dependent backgrounds and text colors from the style's four colors without
     * touching colorStyle, so a later colorStyle assignment replaces them.
     */
    fun setCustomStyle(style: LoadingButtonStyle) {

        this.textSizeStyle = style.textSize

        val colorA = ContextCompat.getColor(context, style.colorA)
        val colorB = ContextCompat.getColor(context, style.colorB)
        val colorC = ContextCompat.getColor(context, style.colorC)
        val colorD = ContextCompat.getColor(context, style.colorD)

        val radius = resources.getDimension(R.dimen.yzwidget_corner_radius_2)

        val normal = RadiusBorderShape()
        val pressed = RadiusBorderShape()
        val disable = RadiusBorderShape()

        // StateListDrawable and ColorStateList take the first matching row. An enabled, unpressed,
        // selected (loading) button fails the first three rows and matches the last one, while a
        // pressed selected button matches the second.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled, -android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_selected)
        )
        // Parallel to states; the fourth entry reuses the pressed shape, so the selected state
        // looks pressed.
        val shapes = mutableListOf(
                ShapeDrawable(normal), ShapeDrawable(pressed), ShapeDrawable(disable),
                ShapeDrawable(pressed)
        )

        val textColorList: ColorStateList

        // In fill mode the text is white normally, colorC when pressed, colorD when disabled and
        // colorC when selected. The bar is white over a white track at alpha 61, computed as (255
        // * 0.24).toInt().
        if (style.isFill) {
            configureShape(normal, colorA, colorA, 1f, radius)
            configureShape(pressed, colorB, colorB, 1f, radius)
            configureShape(disable, colorC, colorC, 1f, radius)
            //文字颜色
            val textColors = intArrayOf(
                    Color.WHITE, colorC, colorD, colorC
            )
            textColorList = ColorStateList(states, textColors)
            progressBar?.setProgressColor(Color.WHITE)
            progressBar?.setCycleColor(Color.argb((255 * 0.24).toInt(), 255, 255, 255))
        } else {
            // In stroke mode the background is white with a colorA border, and the pressed state
            // fills with colorB.
            val strokeWidth = resources.getDimension(R.dimen.yzwidget_stroke_width)
            configureShape(normal, Color.WHITE, colorA, strokeWidth, radius)
            configureShape(pressed, colorB, colorA, strokeWidth, radius)
            configureShape(disable, Color.WHITE, colorC, strokeWidth, radius)

            val textColors = intArrayOf(
                    colorA, colorA, colorC, colorA
            )

            textColorList = ColorStateList(states, textColors)
            progressBar?.setProgressColor(colorA)
            // The track reuses colorA's red, green and blue bytes, extracted by the shifts and
            // masks, at alpha 61.
            progressBar?.setCycleColor(
                    Color.argb((255 * 0.24).toInt(), colorA shr 16 and 0xFF, colorA shr 8 and 0xFF,
                            colorA and 0xFF)
            )
        }

        setTextColor(textColorList)
        val stateListDrawable = StateListDrawable()
        var shapeIndex = 0
        // shapeIndex always equals i, pairing each state row with the shape at the same position.
        for (i in 0 until states.size) {
            stateListDrawable.addState(states[shapeIndex], shapes[shapeIndex])
            shapeIndex++
        }
        setBackgroundDrawable(stateListDrawable)
    }

    //设置Enable，同时设置文本框Enable
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The label gets the same enabled flag, so its ColorStateList shows the disabled color.
        findViewById<TextView>(R.id.zan_button_text_view).isEnabled = enabled
    }

    fun setLeftIconView(leftView: View) {
        // This empties the container, so afterwards showLoading shows this view instead of the
        // progress bar.
        setLeftView(leftView)
        findViewById<FrameLayout>(R.id.left_view_container).visibility = View.VISIBLE
        // The cast expects the container's params to be LinearLayout params.
        val params: LinearLayout.LayoutParams = findViewById<FrameLayout>(R.id.left_view_container)
                .layoutParams as LinearLayout.LayoutParams
        params.rightMargin = resources.getDimension(R.dimen.dp_4).toInt()
        params.gravity = Gravity.CENTER
        findViewById<FrameLayout>(R.id.left_view_container).layoutParams = params
    }

    /**
     * Only stores the value; it appears on the next showLoading call.
     */
    fun setLoadingText(text: String?) {
        this.loadingText = text
    }

    fun setLoadingText(@StringRes loadingText: Int) {
        this.loadingText = resources.getString(loadingText)
    }

    fun setText(text: String?) {
        // Updates the visible label at once, even during loading, replacing any loading text
        // shown.
        this.text = text
        updateText(text)
    }

    fun setText(@StringRes resId: Int) {
        this.text = resources.getString(resId)
        updateText(this.text)
    }

    fun setTextColor(colorStateList: ColorStateList?) {
        // A null list is ignored, so the label keeps its current colors.
        if (colorStateList != null) {
            findViewById<TextView>(R.id.zan_button_text_view).setTextColor(colorStateList)
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.zan_button_text_view).setTextColor(color)
    }

    fun setTextSizeStyle(textSizeStyle: Int) {
        // Any unknown flag, including FLAG_INVALID_ID, becomes BIG.
        this.textSizeStyle = when (textSizeStyle) {
            FLAG_TEXT_SIZE_BIG -> TextSize.BIG
            FLAG_TEXT_SIZE_SMALL -> TextSize.SMALL
            FLAG_TEXT_SIZE_MIDDLE -> TextSize.MIDDLE
            FLAG_TEXT_SIZE_SUPER_BIG -> TextSize.SUPER_BIG
            else -> TextSize.BIG
        }
    }

    fun showLoading() {
        setLoadingVisible(true)
        // A null or empty loading text hides the label, which also hides the spacer, so only the
        // bar is shown.
        if (TextUtils.isEmpty(loadingText)) {
            setTextVisible(false)
        } else {
            updateText(this.loadingText)
        }
        // Blocks clicks while loading; hideLoading makes the view clickable again.
        isClickable = false

        // Goes through super because the override is a no-op; the selected state picks the last
        // row of any custom state lists.
        super.setSelected(true)
    }
}
