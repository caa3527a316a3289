/*
 * Builds a clickable list row from an inflated layout with a title, a description, a detail text,
 * a leading icon and a trailing arrow, set up from XML attributes in initViews. Every constructor
 * routes there. initViews reads and recycles the styled attributes, binds the children, sets a
 * minimum height, and applies the enabled state last, because the setEnabled override touches the
 * bound children. Afterwards, setters update single children, and setEnabled passes the state down
 * and tints the arrow while disabled.
 */
package com.youzan.wantui.widget.cell

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.youzan.wantui.R

import android.widget.TextView

class YZWidgetListItemMultiTextCell : ConstraintLayout {

    lateinit var itemTitle: TextView
        private set
    lateinit var itemDescription: TextView
        private set
    lateinit var itemArrow: AppCompatImageView
        private set
    /**
     * This is a read-only public view of the private itemDetailText, so callers can reach the
     * detail view but cannot reassign it.
     */
    val itemDetail: TextView
        get() = itemDetailText
    lateinit var itemIcon: AppCompatImageView
        private set
    private lateinit var itemDetailText: TextView

    /**
     * Rows are clickable by default, so they take touches and show a pressed state before any
     * listener is set.
     */
    constructor(context: Context) : super(context) {
        isClickable = true
        initViews(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isClickable = true
        initViews(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isClickable = true
        initViews(context, attrs, defStyleAttr)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) {
        // Inflating with this view as the parent attaches the layout's children here, so the
        // lookups below search them.
        val root = View.inflate(context, R.layout.yzwidget_list_item_multi_text_cell, this)
        val attr = context.obtainStyledAttributes(attrs, R.styleable.YZWidgetListItemMultiTextCell)
        val title = attr.getText(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_title)
        val description = attr.getText(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_description)
        // The description defaults to one line and at most 6 ems wide, so a long description is
        // cut short unless the XML raises these limits.
        val maxLine = attr.getInt(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_description_max_line, 1)
        val maxEms = attr.getInt(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_description_max_ems, 6)
        val detail = attr.getText(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_detail)
        val showArrow = attr.getBoolean(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_show_arrow, false)
        val showIcon = attr.getBoolean(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_show_icon, false)
        val icon = attr.getDrawable(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_icon_res)
        val enabled = attr.getBoolean(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_enable, true)
        // The detail gravity defaults to RIGHT and is applied to the detail text below.
        val gravity = attr.getInt(R.styleable.YZWidgetListItemMultiTextCell_yzwidget_list_item_text_detail_gravity, Gravity.RIGHT)
        // The array is recycled after the last read and must not be used afterwards.
        attr.recycle()

        itemTitle = root.findViewById(R.id.item_title)
        itemDescription = root.findViewById(R.id.item_description)
        itemArrow = root.findViewById(R.id.item_arrow)
        itemIcon = root.findViewById(R.id.item_icon)
        itemDetailText = root.findViewById(R.id.item_detail)
        itemTitle.text = title
        itemDetailText.text = detail
        itemDetailText.gravity = gravity
        itemDescription.text = description
        // maxLines alone doesn't lift a single-line setting. It is cleared only for more than one
        // line, so a one-line description keeps any single-line setting already in place. Clearing
        // it also resets maxLines, so maxLines is set afterwards.
        if (maxLine > 1) {
            itemDescription.isSingleLine = false
        }
        // For example, max_line 3 first clears single-line mode and then sets maxLines to 3; the
        // default of 1 skips the clear.
        itemDescription.maxLines = maxLine
        itemDescription.maxEms = maxEms
        itemArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
        itemIcon.visibility = if (showIcon) View.VISIBLE else View.GONE
        // An icon drawable replaces the layout's image only when the attribute supplies one.
        if (icon != null) {
            itemIcon.setImageDrawable(icon)
        }
        // The row is kept at least as tall as the dp_72 dimension, even when its texts are short.
        minHeight = resources.getDimensionPixelSize(R.dimen.dp_72)
        // This must run last because the override touches all four lateinit children.
        isEnabled = enabled
    }

    fun setArrowVisibility(visibility: Int) {
        itemArrow.visibility = visibility
    }

    fun setDescription(description: String) {
        itemDescription.text = description
    }

    fun setDetail(detail: String) {
        itemDetailText.text = detail
    }

    /**
     * Only the enabled flags are passed to the children; no text colour is changed here. The arrow
     * gets the n5 tint while disabled and no tint once enabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        itemTitle.isEnabled = enabled
        itemDescription.isEnabled = enabled
        itemArrow.isEnabled = enabled
        itemDetailText.isEnabled = enabled
        if (isEnabled) {
            ImageViewCompat.setImageTintList(itemArrow, null)
        } else {
            ImageViewCompat.setImageTintList(itemArrow, ContextCompat.getColorStateList(context, R.color.yzwidget_base_n5))
        }
    }

    /**
     * The drawable becomes the icon view's background rather than its image, so it is drawn
     * beneath any image set from the icon_res attribute.
     */
    fun setIcon(drawable: Drawable) {
        itemIcon.setBackgroundDrawable(drawable)
    }

    fun setTitle(title: String) {
        itemTitle.text = title
    }
}
