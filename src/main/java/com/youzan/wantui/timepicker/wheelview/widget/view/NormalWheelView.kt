/*
 * A string wheel whose items change only through updateData, because setData is blocked. init
 * installs an empty list and then selects the current item, or an empty string when there is none.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.wheelview.base.WheelView

class NormalWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WheelView<String>(context, attrs, defStyleAttr) {
    init {
        updateData(ArrayList())
        setSelectedItem(getSelectedItemData() ?: "", false)
    }

    /**
     * get item position in wheel list view.
     *
     * @param item item.
     * @return position.
     */
    private fun indexOfItem(item: String): Int {
        // Returns the first matching position, or 0 when the item is absent, so an unknown item
        // selects the first row.
        for (i in 0..getData()!!.size - 1) {
            if (getData()!!.get(i) == item) {
                return i
            }
        }
        return 0
    }

    private fun scrollToItem(item: String, isSmoothScroll: Boolean, smoothDuration: Int) {
        setSelectedItemPosition(indexOfItem(item), isSmoothScroll, smoothDuration)
    }

    override fun setData(dataList: List<String>?) {
        // Blocked so that updateData is the one entry point for new items.
        throw UnsupportedOperationException("You can not invoke setData method in ${NormalWheelView::class.java.simpleName}.")
    }

    @JvmOverloads
    fun setSelectedItem(selectedItem: String, isSmoothScroll: Boolean, smoothDuration: Int = 0) {
        scrollToItem(selectedItem, isSmoothScroll, smoothDuration)
    }

    /**
     * update item data.
     */
    fun updateData(list: List<String>) {
        // Calls the base setData directly, since the override throws; nothing here reselects an
        // item, so callers that need one call setSelectedItem afterwards.
        super.setData(list)
    }
}
