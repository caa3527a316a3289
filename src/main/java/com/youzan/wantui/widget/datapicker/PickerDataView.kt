/*
 * Shows a multi-level picker: a tab strip over a pager whose pages are PickerRecyclerView lists,
 * one per level. Clicking an item records it in selectedItems at its page index, drops all deeper
 * choices and resyncs the checked row of each list. An item with children opens or reuses the next
 * page and loads its children through the listener; any other item sends the whole chosen path to
 * the listener. Tabs mirror selectedItems, plus a hint tab while another level is expected, and
 * selecting a page selects its tab while clicking a tab shows its page.
 */
package com.youzan.wantui.widget.datapicker

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.youzan.wantui.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.yzwidget_data_picker_selection.view.*
import kotlinx.android.synthetic.main.yzwidget_data_picker_tab.view.tab_wrapper

class PickerDataView : LinearLayout, PickerRecyclerView.OnItemClickListener {

    /**
     * Pages in level order; this is the list passed to the pager adapter, which is notified after
     * each change made here.
     */
    private val pickerViews: MutableList<PickerRecyclerView> = ArrayList()
    /**
     * Holds only the latest page load; a new load disposes the previous one first.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Supplies each level's items and receives the final chosen path.
     */
    private var dataListener: OnPickerDataListener<out PickerData>? = null
    /**
     * Entry i is the choice made on page i.
     */
    private var selectedItems: MutableList<PickerData> = ArrayList()

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun initListeners() {
        data_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Skips pages that have no tab yet.
                if (position < data_tab_layout.tab_wrapper.childCount) {
                    data_tab_layout.select(position)
                }
            }

        })
        data_tab_layout.onTabClickListener = object : PickerTabLayout.OnTabClickListener {
            override fun onTabClick(tab: View, areaTab: PickerTabLayout.TabData, index: Int) {
                data_vp.currentItem = index
                // Brings the checked row of that level back into view.
                pickerViews[index].scrollToSelect()
            }

        }
    }

    private fun setupPager() {
        pickerViews.clear()
        data_vp.adapter = PickerDataSelectionAdapter(context, pickerViews)
        // With no selection yet, this shows only the hint tab.
        updateTabs(true)
    }

    private fun init() {
        orientation = VERTICAL
        View.inflate(context, R.layout.yzwidget_data_picker_selection, this)
        initListeners()
        setupPager()
    }

    /**
     * Requests page 1 with 100 items for the parent item, runs the request on the IO scheduler and
     * hands the list to the view on the main thread; it returns null when no listener is set.
     */
    private fun subscribeData(view: PickerRecyclerView, data: PickerData?): Disposable? {
        // Load errors are ignored
        return dataListener?.loadData(view, data, 1, 100)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ view.setData(it) }, {})
    }

    private fun truncateSelection(pos: Int) {
        // Keeps indices 0..pos; for example, four entries with pos 1 leave two.
        selectedItems = selectedItems.filterIndexed { idx, _ ->
            idx <= pos
        }.toMutableList()
    }

    private fun syncRecyclerSelections() {
        for (i in 0 .. pickerViews.size - 1) {
            if (selectedItems.size > i) {
                pickerViews[i].setSelectedData(selectedItems[i])
            } else {
                pickerViews[i].setSelectedData(null)
            }
        }
    }

    private fun recordSelection(pos: Int, pickerData: PickerData) {
        // Replaces the choice for this page, or appends it when the list is shorter.
        if (selectedItems.size > pos) {
            selectedItems[pos] = pickerData
        } else {
            selectedItems.add(pickerData)
        }
        // A new choice invalidates all deeper levels, so later entries are dropped and the deeper
        // lists lose their checks.
        truncateSelection(pos)
        syncRecyclerSelections()
    }

    private fun getDefaultTab(): PickerTabLayout.TabData {
        return PickerTabLayout.TabData(PickerTabLayout.TabState.HINT, "请选择")
    }

    private fun updateTabs(refresh: Boolean) {
        val list = mutableListOf<PickerTabLayout.TabData>()
        // One selected tab for each recorded choice.
        for (i in 0.. selectedItems.size - 1) {
            list.add(PickerTabLayout.TabData(PickerTabLayout.TabState.SELECTED, selectedItems[i].name))
        }
        // refresh is true when another level follows, which adds the hint tab.
        if (refresh) {
            list.add(getDefaultTab())
        }
        data_tab_layout.setTabs(list)
    }

    fun addOrUpdateViewToAdapter(pagerIndex: Int, c: PickerData?) {
        val idx = pagerIndex + 1
        // If a page already exists after pagerIndex, this refreshes the current level, drops the
        // pages beyond the next one and reuses that next page. For example, three pages with
        // pagerIndex 0 leave two pages and reuse page 1. With pagerIndex -1 on an empty list, it
        // creates page 0 instead.
        val view = if (pickerViews.size - 1 > pagerIndex) {
            pickerViews[pagerIndex].adapter?.notifyDataSetChanged()
            pickerViews.subList(idx + 1, pickerViews.size).clear()
            pickerViews[idx]
        } else {
            val view = PickerRecyclerView(context)
            view.setOnAreaItemClickListener(this)
            pickerViews.add(view)
            view
        }
        data_vp.adapter?.notifyDataSetChanged()
        // Keeps every page alive, so each list retains its data and its check.
        data_vp.offscreenPageLimit = pickerViews.size
        data_vp.currentItem = idx
        // The load is posted to run after the pager update; disposing first stops an older load
        // from filling the view.
        post {
            loadDisposable?.dispose()
            loadDisposable = subscribeData(view, c)
        }
    }

    fun dispose() {
        loadDisposable?.dispose()
    }

    override fun onItemClick(recyclerView: PickerRecyclerView, itemView: View, position: Int, pickerData: PickerData) {
        // This is null only when the pager has no adapter; otherwise it is the page position the
        // adapter reports for the clicked list.
        val idx =  data_vp.adapter?.getItemPosition(recyclerView)
        if (idx != null) {
            recordSelection(idx, pickerData)
            if (pickerData.hasChildren) {
                addOrUpdateViewToAdapter(idx, pickerData)
            } else {
                // A leaf item ends the pick, and the listener receives the full path.
                dataListener?.onDataPick(selectedItems)
            }
            updateTabs(pickerData.hasChildren)
        }
    }

    fun setMaxEms(maxEms: Int) {
        data_tab_layout.maxEms = maxEms
    }

    fun setOnDataPickerListener(pickerListener: OnPickerDataListener<out PickerData>?) {
        dataListener = pickerListener
    }

    interface OnPickerDataListener<T: PickerData> {
        fun loadData(recyclerView: PickerRecyclerView?, pickerData: PickerData?, pageNo: Int, pageSize: Int): Observable<out List<T>>
        fun onDataPick(selectedData: List<PickerData>)
    }

}
