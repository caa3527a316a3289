/*
 * Shows each PickerRecyclerView from the given list as one ViewPager page, in list order. The
 * views are built elsewhere and are only attached and detached here.
 */
package com.youzan.wantui.widget.datapicker

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class PickerDataSelectionAdapter(context: Context?, private var pickerViews:List<PickerRecyclerView>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return pickerViews.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)

    }

    override fun getItemPosition(item: Any): Int {
        // A view that is no longer in the list gets POSITION_NONE, so the pager drops that page
        // when it is told of a change.
        return pickerViews.indexOf(item).let { if (it >= 0) it else PagerAdapter.POSITION_NONE }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(pickerViews[position])
        return pickerViews[position]
    }


}
