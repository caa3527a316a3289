/*
 * Clickable list row with a title, an optional description and a switch, configured from XML
 * attributes. Every constructor marks the row clickable and then calls initViews. initViews
 * inflates the row layout into this view, reads the title, description, checked and enabled
 * attributes, and applies them. The child view fields are lateinit and are set only inside
 * initViews. Enabling or disabling the row is pushed down to the title and the switch.
 */
package com.youzan.wantui.widget.cell

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.youzan.wantui.R
import com.youzan.wantui.widget.SwitchButton

open class ListItemSwitchCell : RelativeLayout {

    private lateinit var itemTitle: TextView
    private lateinit var itemDescription: TextView
    private lateinit var itemSwitch: SwitchButton

    constructor(context: Context) : super(context) {
        isClickable = true
        initViews(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isClickable = true
        initViews(context, attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        isClickable = true
        initViews(context, attrs, defStyleAttr)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val root = View.inflate(context, R.layout.yzwidget_list_item_switch, this)
        // attrs is null for the code-only constructor, so every attribute falls back to its
        // default: no title or description, unchecked, enabled.
        val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_ListItemSwitch)

        val titleText = attributesArray.getText(
            R.styleable.yzwidget_ListItemSwitch_yzwidget_list_item_text_title
        )

        val descriptionText = attributesArray.getString(
            R.styleable.yzwidget_ListItemSwitch_yzwidget_list_item_text_description
        )

        val isChecked = attributesArray.getBoolean(
            R.styleable.yzwidget_ListItemSwitch_yzwidget_list_item_checked, false
        )

        val enabled = attributesArray.getBoolean(
            R.styleable.yzwidget_ListItemSwitch_yzwidget_list_item_enable, true
        )

        // All values are copied out before recycling, so the array is not touched afterwards.
        attributesArray.recycle()

        itemTitle = root.findViewById(R.id.item_title)
        itemSwitch = root.findViewById(R.id.item_switch)
        itemDescription = root.findViewById(R.id.item_description)
        itemTitle.text = titleText
        itemSwitch.isChecked = isChecked
        // Goes through the overridden setEnabled, so the title and switch take the row's state.
        isEnabled = enabled
        setDescriptionText(descriptionText)
    }

    fun setDescriptionText(descriptionText: String?) {
        // A null or empty description hides the view with GONE, so it takes no layout space. For
        // example, passing "" hides the view, and the empty text is still assigned below.
        if (TextUtils.isEmpty(descriptionText)) {
            itemDescription.visibility = View.GONE
        } else {
            itemDescription.visibility = View.VISIBLE
        }

        itemDescription.text = descriptionText
    }

    /**
     * Runs after initViews has set itemTitle and itemSwitch. The description view keeps its own
     * enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        itemTitle.isEnabled = enabled
        itemSwitch.isEnabled = enabled
    }

    fun getDescriptionView(): TextView {
        return itemDescription
    }

    fun getItemSwitch(): SwitchButton {
        return itemSwitch
    }

    fun getItemTitleView(): TextView {
        return itemTitle
    }

    fun setTitleText(title: String) {
        itemTitle.text = title
    }

}
