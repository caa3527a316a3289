/*
 * Builds a clickable list row from an inflated layout with a title, a detail text, a leading icon
 * and a trailing arrow, set up from XML attributes during construction. Every constructor routes
 * into initViews. initViews reads all styled attributes, recycles the array and binds the child
 * views, and only then applies the enabled state, because the setEnabled override reads those
 * children and the stored title colour. After construction, the setters change single children
 * directly, and setEnabled recolours the title and arrow to match the state.
 */
package com.youzan.wantui.widget.cell

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.youzan.wantui.R

class ListItemTextCell : FrameLayout {
    /**
     * The child views are bound in initViews; callers can read them, but only this class assigns
     * them.
     */
    lateinit var  itemTitle: TextView
        private set
    lateinit var  itemDetail: TextView
        private set
    lateinit var  itemArrow: AppCompatImageView
        private set
    lateinit var  itemIcon: AppCompatImageView
        private set
    /**
     * These hold colour resource ids, not resolved colours; titleColor is kept so setEnabled can
     * restore the title colour when the row is enabled again.
     */
    private var titleColor: Int = 0
    private var detailColor: Int = 0

    constructor(context: Context) : super(context) {
        // Rows are clickable by default, so they take touches and show a pressed state even before
        // a click listener is set.
        isClickable = true
        initViews(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isClickable = true
        initViews(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        isClickable = true
        initViews(context, attrs, defStyleAttr)
    }

    private fun initViews(
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defStyleAttr: Int
    ) {
        // Inflating with this view as the parent attaches the layout's children here and returns
        // this view, so the findViewById calls below search the inflated children.
        val root = inflate(context, R.layout.yzwidget_list_item_text_cell, this)
        val attr: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.yzwidget_ListItemTextCell
        )
        val title: CharSequence? = attr.getText(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_title
        )
        // The colour attributes fall back to the library's base colour resources when they are not
        // set in XML.
        titleColor = attr.getResourceId(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_title_color,
            R.color.yzwidget_base_n8)
        detailColor = attr.getResourceId(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_detail_color,
            R.color.yzwidget_base_n6)
        val detail: CharSequence? = attr.getText(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_detail
        )
        val showArrow: Boolean = attr.getBoolean(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_show_arrow, false
        )
        val showIcon: Boolean = attr.getBoolean(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_show_icon, false
        )
        val icon: Drawable? = attr.getDrawable(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_icon_res
        )
        val arrowImage: Drawable? = attr.getDrawable(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_arrow_res
        )
        val enabled: Boolean = attr.getBoolean(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_enable, true
        )
        // By default the detail uses TEXT_END alignment and RIGHT gravity, and both the title and
        // the detail show one line.
        val textAlign: Int = attr.getInt(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_content_text_align,
            View.TEXT_ALIGNMENT_TEXT_END
        )
        val maxLine : Int = attr.getInt(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_title_maxLine, 1
        )
        val detailMaxLine: Int = attr.getInt(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_detail_maxLine, 1
        )
        val gravity = attr.getInt(
            R.styleable.yzwidget_ListItemTextCell_yzwidget_list_item_text_detail_gravity, Gravity.RIGHT)
        // The array is recycled once every value has been read; it must not be touched after this.
        attr.recycle()

        itemTitle = root.findViewById(R.id.item_title)
        itemDetail = root.findViewById(R.id.item_detail)
        itemDetail.gravity = gravity
        itemArrow = root.findViewById(R.id.item_arrow)
        itemIcon = root.findViewById(R.id.item_icon)
        itemTitle.maxLines = maxLine
        itemDetail.maxLines = detailMaxLine
        itemTitle.text = title
        // An id of 0 names no resource, so the text keeps the colour set by the layout.
        if (titleColor != 0) {
            itemTitle.setTextColor(ContextCompat.getColor(context, titleColor))
        }
        if (detailColor != 0) {
            itemDetail.setTextColor(ContextCompat.getColor(context, detailColor))
        }
        itemDetail.text = detail
        // GONE hides the arrow and takes back its space; a custom drawable replaces the layout's
        // image only when the attribute supplies one.
        itemArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
        if (arrowImage != null) {
            itemArrow.setImageDrawable(arrowImage)
        }
        itemIcon.visibility = if (showIcon) View.VISIBLE else View.GONE
        if (icon != null) {
            itemIcon.setImageDrawable(icon)
        }
        // textAlignment exists only from API 17, so older devices rely on gravity alone. For
        // example, gravity LEFT switches the alignment to TEXT_ALIGNMENT_GRAVITY so the detail
        // sits left, while the default RIGHT keeps the configured textAlign.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            itemDetail.textAlignment = textAlign
            // a custom detail gravity overrides the configured alignment
            if (gravity != Gravity.RIGHT) {
                itemDetail.textAlignment = TEXT_ALIGNMENT_GRAVITY
            }
        }
        // This must run last because the override touches the lateinit children and titleColor;
        // calling it earlier would fail on uninitialised properties.
        isEnabled = enabled
    }

    fun setArrowVisibility(visibility: Int) {
        itemArrow.visibility = visibility
    }

    fun setDetailText(detail: String) {
        itemDetail.text = detail
    }

    /**
     * Passes the enabled flag to the title, detail and arrow. When disabled, the arrow is tinted
     * and the title is coloured with the n5 colour; when enabled, the tint is cleared and
     * titleColor is restored. The detail text colour stays unchanged in both cases.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        itemTitle.isEnabled = enabled
        itemDetail.isEnabled = enabled
        itemArrow.isEnabled = enabled
        if (isEnabled) {
            ImageViewCompat.setImageTintList(itemArrow, null)
            itemTitle.setTextColor(ContextCompat.getColor(context, titleColor))
        } else {
            val idColor = R.color.yzwidget_base_n5
            ImageViewCompat.setImageTintList(itemArrow
                , ContextCompat.getColorStateList(context, idColor))
            itemTitle.setTextColor(ContextCompat.getColor(context, idColor))
        }
    }

    /**
     * The drawable becomes the icon view's background, not its image, so it is drawn beneath any
     * image set from the icon_res attribute.
     */
    fun setIcon(drawable: Drawable) {
        itemIcon.setBackgroundDrawable(drawable)
    }

    fun setTitleText(title : String) {
        itemTitle.text = title
    }
}
