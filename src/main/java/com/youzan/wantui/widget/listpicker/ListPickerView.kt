/*
 * A horizontal row of tabs built from a list of TabItem, where a click deselects every other
 * selected tab. intListPicker hands the list to populateItems, which rebuilds one
 * ListPickerItemView per item and wires a click handler for each. The TabItem objects are kept by
 * reference, and their isSelected flags are the selection state that the click handler,
 * deselectOthers and reset read and write. Selection changes are reported by position through
 * OnItemSelectListener.
 */
package com.youzan.wantui.widget.listpicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.youzan.wantui.R

import java.io.Serializable

class ListPickerView : LinearLayout {

    /***
     * 暴露接口
     */
    private var onItemSelectListener: OnItemSelectListener? = null
    fun getMOnItemClickListener(): OnItemSelectListener? {
        return this.onItemSelectListener
    }

    fun setMOnItemClickListener(listener: OnItemSelectListener?) {
        this.onItemSelectListener = listener
    }


    /**
     * Runs parallel to tabItems: itemViews[i] is the view for tabItems[i], and deselectOthers and
     * updateItemContent index it by position.
     */
    private val itemViews = mutableListOf<ListPickerItemView>()

    private var tabItems: MutableList<TabItem> = mutableListOf()

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.yzwidget_list_picker, this)
    }

    private fun populateItems(
            items: MutableList<TabItem>
    ) {
        // Stores the caller's list itself, so selection changes show up in the caller's TabItem
        // objects.
        tabItems = items
        findViewById<LinearLayout>(R.id.list_picker_container).removeAllViews()
        itemViews.clear()
        items.forEachIndexed { position, it ->
            val itemView = ListPickerItemView(
                    context, null
            )
            itemView.intContent(it.content)
            // A width of 0 with weight 1 splits the row evenly, so four items each get a quarter
            // of it.
            itemView.layoutParams = LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1F
            )
            if (it.isFilter) {
                itemView.supportFilter()
            }
            if (it.isSelected) {
                itemView.tabSelect()
            } else {
                itemView.tabUnSelect()
            }
            findViewById<LinearLayout>(R.id.list_picker_container).addView(
                    itemView
            )
            // Order matters here: other tabs are deselected and reported first, then this tab's
            // old isSelected value picks onUnSelect or onSelect, and only after that is the flag
            // flipped.
            itemView.setOnClickListener { _ ->
                deselectOthers(
                        position
                )
                if (it.isSelected) {
                    onItemSelectListener?.onUnSelect(
                            position
                    )
                } else {
                    onItemSelectListener?.onSelect(
                            position, itemView.getContent(), it.isFilter
                    )
                }

                if (it.isSelected) {
                    it.isSelected = false
                    itemView.tabUnSelect()
                } else {
                    itemView.tabSelect()
                    it.isSelected = true
                }
            }
            itemViews.add(
                    itemView
            )
        }
    }

    private fun deselectOthers(
            position: Int
    ) {
        tabItems.forEachIndexed { index, it ->
            if (index != position && it.isSelected) {
                itemViews[index].tabUnSelect()
                it.isSelected = false
                onItemSelectListener?.onUnSelect(
                        index
                )
            }
        }
    }

    fun intListPicker(list: MutableList<TabItem>) {
        populateItems(
                list
        )
    }

    /**
     * Clears all selection state and styling without notifying the listener.
     */
    fun reset() {
        tabItems.forEach {
            it.isSelected = false
        }

        itemViews.forEach {
            it.tabUnSelect()
        }
    }

    /**
     * position must be a valid index into the current items; updateContent also keeps the label
     * bold after it is deselected.
     */
    fun updateItemContent(position: Int, content: String) {
        itemViews[position].updateContent(
                content
        )
    }

    /**
     * 标签状态
     */
    data class TabItem(
            var content: String,
            var isFilter: Boolean = false,
            var isSelected: Boolean = false
    ) : Serializable

    /**
     * 暴露接口
     */
    interface OnItemSelectListener {
        fun onSelect(
                position: Int,
                content: String,
                isFilter: Boolean
        )

        fun onUnSelect(
                position: Int
        )
    }
}
