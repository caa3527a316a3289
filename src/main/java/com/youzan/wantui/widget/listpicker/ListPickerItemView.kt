/*
 * One tab of the list picker: a label and an icon glyph, inflated from a layout resource, whose
 * colours and glyph switch between a selected and an unselected style. When the label reports
 * ellipsis, the handler pauses the label's checks and replaces the text with a shortened copy
 * ending in three dots. intContent and updateContent resume the checks before setting new text.
 * filterSupported fixes which glyph the icon shows, and boldOnDeselect decides whether an
 * unselected label stays bold, which happens only after updateContent.
 */
package com.youzan.wantui.widget.listpicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.youzan.wantui.R
import com.youzan.wantui.iconfont.YZIconFontView

class ListPickerItemView constructor(
        context: Context?, attributeSet: AttributeSet? = null
) : RelativeLayout(
        context, attributeSet
) {
    private var filterSupported = false
    private var boldOnDeselect = false

    init {
        LayoutInflater.from(
                context
        ).inflate(
                R.layout.yzwidget_list_picker_item, this
        )

        findViewById<YZIconFontView>(
                R.id.list_picker_icon
        ).paint.isFakeBoldText = true

        findViewById<EllipsizeTextView>(
                R.id.list_picker_text
        ).setOnEllipsisListener(object : EllipsizeTextView.OnEllipsisListener {
            override fun onEllipsis(
                    ellipsisCount: Int
            ) {
                findViewById<EllipsizeTextView>(R.id.list_picker_text).let {
                    // Pausing first stops the text change below from being reported as a new
                    // ellipsis and truncated a second time on the next layout.
                    it.breakGlobalListener()
                    // Keeps the first length minus ellipsisCount characters: a 10-character text
                    // with 4 ellipsized becomes its first 6 characters followed by three dots.
                    it.text = "${it.text.subSequence(
                            0, it.text.length - ellipsisCount
                    )}..."
                    it.requestLayout()
                }
            }
        })
    }

    fun getContent(): String {
        return findViewById<EllipsizeTextView>(R.id.list_picker_text).text.toString()
    }

    fun intContent(
            content: String
    ) {
        // Content set here leaves the label non-bold when unselected, unlike content set through
        // updateContent.
        boldOnDeselect = false
        findViewById<EllipsizeTextView>(R.id.list_picker_text).let {
            it.openGlobalListener()
            it.text = content
            it.requestLayout()
        }
    }

    fun supportFilter() {
        filterSupported = true
    }

    fun tabSelect() {
        val labelText = findViewById<EllipsizeTextView>(
                R.id.list_picker_text
        )
        labelText.paint.isFakeBoldText = true
        val iconTextView = findViewById<YZIconFontView>(
                R.id.list_picker_icon
        )
        iconTextView.setTextColor(
                ContextCompat.getColor(
                        context, R.color.yzwidget_base_mc4
                )
        )

        labelText.setTextColor(
                ContextCompat.getColor(
                        getContext(), R.color.yzwidget_base_mc4
                )
        )

        // A filter tab shows the filter glyph in both states; other tabs show the up glyph when
        // selected and the down glyph when not.
        if (filterSupported) {
            iconTextView.text = getContext().getString(R.string.if_filter)
        } else {
            iconTextView.text = getContext().getString(R.string.if_up)
        }
    }

    fun tabUnSelect() {
        val labelText = findViewById<EllipsizeTextView>(
                R.id.list_picker_text
        )
        // Stays bold only when the text was last set through updateContent, so a tab whose content
        // was changed keeps its emphasis after deselection.
        labelText.paint.isFakeBoldText = boldOnDeselect
        labelText.setTextColor(
                ContextCompat.getColor(
                        context, R.color.yzwidget_base_n8
                )
        )

        val iconTextView = findViewById<YZIconFontView>(
                R.id.list_picker_icon
        )
        iconTextView.setTextColor(
                ContextCompat.getColor(
                        getContext(), R.color.yzwidget_base_n8
                )
        )

        if (filterSupported) {
            iconTextView.text = getContext().getString(R.string.if_filter)
        } else {
            iconTextView.text = getContext().getString(R.string.if_down)
        }
    }

    fun updateContent(
            content: String
    ) {
        boldOnDeselect = true
        findViewById<EllipsizeTextView>(R.id.list_picker_text).let {
            it.openGlobalListener()
            it.text = content
            it.requestLayout()
        }
    }
}
