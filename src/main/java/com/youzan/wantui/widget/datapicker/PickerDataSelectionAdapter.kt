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
        // Positions past the list end are skipped so indexing cannot throw; such a page stays in
        // the container.
        if(position>=pickerViews.size) return
        container.removeView(pickerViews[position])

    }

    override fun getItemPosition(item: Any): Int {
        return pickerViews.indexOf(item)
    }

    /**
     * Returns the view itself as the page key, which is why isViewFromObject compares view and key
     * directly.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(pickerViews[position])
        return pickerViews[position]
    }


}
