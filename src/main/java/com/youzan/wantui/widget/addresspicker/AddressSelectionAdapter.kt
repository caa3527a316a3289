/*
 * Makes each view in views one ViewPager page: the page object is the view itself, added on
 * creation and removed on destruction, so isViewFromObject can compare the two directly.
 */
package com.youzan.wantui.widget.addresspicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per address level; each page is its list view itself.
 */
class AddressSelectionAdapter(context: Context?, private val views: List<AreaRecyclerView>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * A page no longer in views gets POSITION_NONE and is dropped on notifyDataSetChanged.
     */
    override fun getItemPosition(item: Any): Int =
        views.indexOf(item).let { if (it >= 0) it else PagerAdapter.POSITION_NONE }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
