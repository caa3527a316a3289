/*
 * Drives a multi-level address picker: a ViewPager holds one AreaRecyclerView page per level, and
 * a tab strip shows one tab per chosen level. setAddressDatas rebuilds everything through refresh,
 * which resets the selection, recreates the pager with a single page and fills it with the
 * top-level list. A tap on a page records the choice, drops deeper choices, and then either opens
 * the next page with the tapped item's childAddress or, for an item without children, reports the
 * chosen chain to the listener. initListeners keeps pager swipes and tab taps in step.
 */
package com.youzan.wantui.widget.addresspicker

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.youzan.wantui.R
import kotlinx.android.synthetic.main.yzwidget_area_selection.view.*

class AddressPickerView : LinearLayout {

    interface OnAddressPickerListener {
        fun onAddressPick(selectedAddress: List<Address>)
    }

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
            defStyle) {
        initView()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(
            context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    // Pages in level order; page i lists the choices for level i.
    private val areaViews: MutableList<AreaRecyclerView> = mutableListOf()
    // Chosen address per level, index-aligned with areaViews; truncateSelected replaces this list
    // with a new one rather than shrinking it.
    private var selectedAddresses: MutableList<Address> = mutableListOf()
    private var addressDatas: List<Address>? = null

    private var pickerListener: OnAddressPickerListener? = null

    fun setAddressDatas(addressDatas: List<Address>?) {
        this.addressDatas = addressDatas
        refresh()
    }

    fun setOnAddressPickerListener(onAddressPickerListener: OnAddressPickerListener?) {
        pickerListener = onAddressPickerListener
    }

    /**
     * 在Pager加载之前调用
     *
     * @param index 添加的AreaPage是当前页的下一个
     */
    private fun addAreaPage(index: Int, areas: Address?) {
        // When pages past index exist, all but the one right after index are dropped so it can be
        // reused. For example, with pages 0, 1 and 2 and a tap on page 0, the size falls to 2.
        // Otherwise a new page is appended for the next level.
        if (areaViews.size - 1 > index) {
            while (areaViews.size > index + 2) areaViews.removeAt(areaViews.size - 1)
            areaViews[index].adapter!!.notifyDataSetChanged()
        } else {
            areaViews.add(AreaRecyclerView(context))
        }
        area_vp.adapter?.notifyDataSetChanged()
        // Keeps every level page alive in the pager, so lists and selections are not rebuilt on
        // swiping.
        area_vp.offscreenPageLimit = areaViews.size
    }

    private fun bindAreaClickListener(index: Int) {
        areaViews[index].setOnAreaItemClickListener(object :
                AreaRecyclerView.OnAreaItemClickListener {
            override fun onItemClick(view: View, address: Address) {
                updateSelected(index, address)

                // An item whose childAddress is null or empty is the last level, so picking ends
                // here.
                var tabSelected = (address.childAddress?.size ?: 0) == 0
                val nextIndex = index + 1

                if (!tabSelected) {
                    // The order matters: the page at nextIndex must exist before it is filled,
                    // wired and shown.
                    addAreaPage(index, address)
                    areaViews[nextIndex].setAreas(address.childAddress)
                    bindAreaClickListener(nextIndex)
                    area_vp.currentItem = nextIndex
                } else {
                    area_vp.currentItem = index
                    // Passes the live selectedAddresses list, with one entry per level from 0 to
                    // index.
                    pickerListener?.onAddressPick(selectedAddresses)
                }
                // The default tab is appended only while another level remains to be chosen.
                refreshTabs(!tabSelected)
            }
        })
    }

    private fun initListeners() {
        area_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Swiping highlights the matching tab.
            override fun onPageSelected(index: Int) {
                area_tab_layout.select(index)
            }
        })
        area_tab_layout.setOnTabClickListener(object : AreaTabLayout.OnTabClickListener {
            override fun onTabClick(tab: View, areaTab: AreaTabLayout.AreaTab, index: Int) {
                // Tapping a tab moves the pager and scrolls that page back to its checked row.
                area_vp.currentItem = index
                areaViews[index].scrollToSelect()
            }
        })
    }

    private fun initPager() {
        areaViews.clear()
        area_vp.adapter = AddressSelectionAdapter(context, areaViews)
        addAreaPage(0, null)
    }

    private fun initView() {
        orientation = VERTICAL
        // The layout must be inflated first, since listeners and pages use its pager and tab
        // views.
        inflate(context, R.layout.yzwidget_area_selection, this)
        initListeners()
        refresh()
    }

    private fun populateFirstArea() {
        // Null or empty data leaves the first page without rows, while the default tab is still
        // shown.
        if (areaViews.size >= 1 && (addressDatas?.size ?: 0) >= 1) {
            areaViews[0].setAreas(addressDatas)
        }
        refreshTabs(true)
    }

    private fun truncateSelected(index: Int) {
        // Keeps entries 0 through index; for example, [A, B, C] with index 0 becomes [A].
        selectedAddresses = selectedAddresses.filterIndexed { ind, _ -> ind <= index }.toMutableList()
    }

    private fun refresh() {
        selectedAddresses = mutableListOf()
        initPager()
        bindAreaClickListener(0)
        populateFirstArea()
    }

    private fun syncSelectedAreas() {
        for (index in 0 until areaViews.size) {
            if (selectedAddresses.size > index) {
                areaViews[index].setSelectedArea(selectedAddresses[index])
            } else {
                areaViews[index].setSelectedArea(null)
            }
        }
    }

    // Replaces the choice at index, or appends it when the list is no longer than index. It then
    // discards deeper choices, which belonged to the old parent, and re-checks rows on every page.
    private fun updateSelected(index: Int, address: Address) {
        if (selectedAddresses.size > index) {
            selectedAddresses[index] = address
        } else {
            selectedAddresses.add(address)
        }
        truncateSelected(index)
        syncSelectedAreas()
    }

    private fun refreshTabs(showDefaultTab: Boolean) {
        val tabs = mutableListOf<AreaTabLayout.AreaTab>()
        for (index in 0 until selectedAddresses.size) {
            // The name!! assertion throws if a chosen address has a null name.
            tabs.add(AreaTabLayout.AreaTab(AreaTabLayout.TabState.SELECTED,
                    selectedAddresses[index].name!!))
        }
        if (showDefaultTab) {
            tabs.add(AreaTabLayout.DEFAULT_TAB)
        }
        area_tab_layout.setTabs(tabs)
    }
}
