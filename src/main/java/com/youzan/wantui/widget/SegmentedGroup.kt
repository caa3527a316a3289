/*
 * Shows its radio-button children as one joined segmented control. The init block reads border
 * width, corner radius and text colours from style attributes and builds a CornerRadiusCalculator.
 * updateChildMargins runs after XML inflation, after setTab and after each colour setter. It gives
 * every child a state-based text colour and a background whose rounded corners depend on the
 * child's position, and overlaps neighbouring children by the border width. The group keeps its
 * own checked-change callback, which records the new id and then forwards the event to the
 * listener that callers register.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.youzan.wantui.R

class SegmentedGroup @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {
    /**
     * Written by the internal checked-change callback before the caller's listener is notified.
     */
    private var checkedId: Int = 0

    /**
     * Held here rather than passed to super, so the group's own callback stays registered.
     */
    private var listener: RadioGroup.OnCheckedChangeListener? = null
    private val tabs = ArrayList<String>()
    private var checkedTextColor = Color.WHITE
    private var uncheckedTextColor = Color.BLUE
    /**
     * Pixel width, truncated from the dimension; used as a negative margin between children.
     */
    private var borderWidth = 0
    private var cornerRadius: Float? = null
    private var cornerCalculator: CornerRadiusCalculator? = null


    /**
     * Caches the last (count, index) pair, so a repeated lookup for the same position returns the
     * previous array without choosing again.
     */
    private inner class CornerRadiusCalculator(private val radius: Float) {
        val checkedRes: Int = R.drawable.yzwidget_radio_checked
        val uncheckedRes: Int = R.drawable.yzwidget_radio_unchecked

        /**
         * Starts at -1 so the first lookup never matches the cache.
         */
        private var childCount = -1
        private var childIndex = -1

        private val zero = 0f
        /**
         * Arrays follow GradientDrawable's cornerRadii order of x,y pairs for top-left, top-right,
         * bottom-right and bottom-left, so leftRadii rounds only the top-left and bottom-left
         * corners.
         */
        private val leftRadii = floatArrayOf(radius, radius, zero, zero, zero, zero, radius, radius)
        private val rightRadii = floatArrayOf(zero, zero, radius, radius, radius, radius, zero, zero)
        private val middleRadii = floatArrayOf(zero, zero, zero, zero, zero, zero, zero, zero)
        private val allRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        private val topRadii = floatArrayOf(radius, radius, radius, radius, zero, zero, zero, zero)
        private val bottomRadii = floatArrayOf(zero, zero, zero, zero, radius, radius, radius, radius)

        private var currentRadii: FloatArray? = null

        /**
         * Uses the group's live child count and this button's index; for example, with 3
         * horizontal children, index 2 gets rightRadii.
         */
        fun getCornerRadii(button: View): FloatArray? {
            selectCornerRadii(this@SegmentedGroup.childCount, this@SegmentedGroup.indexOfChild(button))
            return currentRadii
        }

        private fun selectCornerRadii(count: Int, index: Int) {
            if (childCount == count && childIndex == index) {
                return
            }
            childCount = count
            childIndex = index

            // A single child is tested first; otherwise it would match index 0 and get only its
            // left or top corners rounded.
            if (count == 1) {
                currentRadii = allRadii
            } else if (index == 0) {
                currentRadii = if (orientation == HORIZONTAL) leftRadii else topRadii
            } else if (index == count - 1) {
                currentRadii = if (orientation == HORIZONTAL) rightRadii else bottomRadii
            } else {
                currentRadii = middleRadii
            }
        }
    }

    init {
        orientation = HORIZONTAL

        // Values not set in the XML attributes fall back to the yzwidget_SegmentedGroupStyle
        // defaults.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
                R.styleable.yzwidget_SegmentedGroup, 0,
                R.style.yzwidget_SegmentedGroupStyle)
        try {
            borderWidth = typedArray.getDimension(R.styleable.yzwidget_SegmentedGroup_yzwidget_border_width, 0f).toInt()
            cornerRadius = typedArray.getDimension(R.styleable.yzwidget_SegmentedGroup_yzwidget_corner_radius, 0f)
            typedArray.getColor(R.styleable.yzwidget_SegmentedGroup_yzwidget_tint_color, 0)
            checkedTextColor = typedArray.getColor(R.styleable.yzwidget_SegmentedGroup_yzwidget_checked_text_color, 0)
            uncheckedTextColor = typedArray.getColor(R.styleable.yzwidget_SegmentedGroup_yzwidget_unchecked_text_color, 0)
            typedArray.getColor(R.styleable.yzwidget_SegmentedGroup_yzwidget_unchecked_tint_color, 0)
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle()
        }

        cornerCalculator = CornerRadiusCalculator(cornerRadius!!)
        // Registered on super because the override below only stores the caller's listener.
        super.setOnCheckedChangeListener { group, i ->
            val temp = checkedId
            this.checkedId = i
            listener?.onCheckedChanged(group, i)
        }
    }

    /**
     * Must run again whenever children change, because corners depend on count and index; for
     * example, adding a fourth tab turns the old last tab from right-rounded to square.
     */
    private fun updateChildMargins() {
        var i = 0
        val n = childCount
        while (i < n) {
            val button = getChildAt(i)
            applyChildStyle(button)

            // The last child has no following neighbour to overlap, so its margins are left as
            // they are.
            if (i != n - 1) {
                val params = button.layoutParams as RadioGroup.LayoutParams
                // Only width, height and weight are carried over into the new params; other fields
                // of the old params are not copied.
                val newParams = RadioGroup.LayoutParams(
                        params.width,
                        params.height,
                        params.weight)

                // Overlap neighbouring borders so shared edges are not drawn twice
                if (orientation == HORIZONTAL) {
                    // With borderWidth 2, each child except the last reaches 2px under the next
                    // one, so their shared border is drawn once.
                    newParams.setMargins(0, 0, -borderWidth, 0)
                } else {
                    newParams.setMargins(0, 0, 0, -borderWidth)
                }

                button.layoutParams = newParams
            }
            i++
        }
    }

    /**
     * Casts each child to Button, and each resource drawable to GradientDrawable.
     */
    private fun applyChildStyle(button: View) {
        val checked = cornerCalculator!!.checkedRes
        val unchecked = cornerCalculator!!.uncheckedRes

        // A ColorStateList uses the first entry that matches, so any unchecked button, pressed or
        // not, takes the unchecked colour, and the pressed entry only applies to checked buttons.
        val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_checked))
        val tintColors = intArrayOf(uncheckedTextColor, checkedTextColor, checkedTextColor)
        val tintColorsStateList = ColorStateList(colorStates, tintColors)
        (button as Button).setTextColor(tintColorsStateList)

        // Checked drawable
        val checkedDrawable = resources.getDrawable(checked).mutate() as GradientDrawable
        // Unchecked drawable
        val uncheckedDrawable = resources.getDrawable(unchecked).mutate() as GradientDrawable

        // Set radius to radio checked and unchecked drawable
        val radii = cornerCalculator!!.getCornerRadii(button)
        checkedDrawable.cornerRadii = radii
        uncheckedDrawable.cornerRadii = radii

        // Set background in a StateListDrawable
        val border = StateListDrawable()
        // Same state order as the text colours, so the background and the text switch together.
        border.addState(intArrayOf(-android.R.attr.state_checked), uncheckedDrawable)
        border.addState(intArrayOf(android.R.attr.state_pressed), checkedDrawable)
        border.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
        // setBackground is available from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(border)
        } else {
            button.setBackgroundDrawable(border)
        }
    }

    /**
     * Children declared in XML exist only once inflation has finished, so styling waits until
     * here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateChildMargins()
    }

    /**
     * The given listener is called from the internal callback, after checkedId has been updated.
     */
    override fun setOnCheckedChangeListener(listener: RadioGroup.OnCheckedChangeListener) {
        this.listener = listener
    }

    /**
     * An empty argument list keeps the current tabs unchanged.
     */
    fun setTab(vararg tabs: String) {

        if (tabs.isEmpty())
            return

        this@SegmentedGroup.clearCheck()
        this@SegmentedGroup.removeAllViews()

        val len = tabs.size
        this.tabs.clear()
        for (i in 0 until len) {
            val rb = LayoutInflater.from(context).inflate(R.layout.yzwidget_segment_tab_item, this, false) as RadioButton
            // Tab i gets id i + 1, so ids run from 1 to n and the listener receives these values.
            rb.id = i + 1
            rb.text = tabs[i]
            this@SegmentedGroup.addView(rb)
            if (i == 0) {
                // check notifies an attached listener, so selecting the first tab reports id 1.
                check(rb.id)
            }
        }

        // Styling runs after all tabs are added, because the corners depend on the final count.
        updateChildMargins()
    }

    fun setTintColor(tintColor: Int) {
        updateChildMargins()
    }

    fun setUnCheckedTintColor(unCheckedTintColor: Int, unCheckedTextColor: Int) {
        updateChildMargins()
    }

    /**
     * Stores only the checked text colour, then restyles every child so the new colour state lists
     * use it.
     */
    fun setTintColor(tintColor: Int, checkedTextColor: Int) {
        this.checkedTextColor = checkedTextColor
        updateChildMargins()
    }

}
