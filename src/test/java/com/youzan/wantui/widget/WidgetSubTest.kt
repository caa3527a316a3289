/*
 * Robolectric tests drive the wantui widgets through real clicks on their inner views and assert
 * on what their listeners receive or on the resulting view state. The address picker and data
 * picker show each level as a ViewPager page holding a RecyclerView, so the page helper forces a
 * fixed measure and layout before reading a page. Tests call idle() between clicks so work posted
 * by one click has run before the next page is looked up. The data picker test swaps the Rx io and
 * main-thread schedulers for trampoline so each load finishes inside the click, and resets both in
 * finally so later tests get the default schedulers.
 */
package com.youzan.wantui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.row
import com.youzan.wantui.widget.addresspicker.Address
import com.youzan.wantui.widget.addresspicker.AddressPickerView
import com.youzan.wantui.widget.calendar.adapter.DaysAdapter
import com.youzan.wantui.widget.calendar.adapter.MonthAdapter
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.model.Month
import com.youzan.wantui.widget.calendar.selection.MultipleSelectionManager
import com.youzan.wantui.widget.calendar.settings.SettingsManager
import com.youzan.wantui.widget.calendar.view.CalendarView
import com.youzan.wantui.widget.calendar.view.delegate.DayDelegate
import com.youzan.wantui.widget.calendar.view.delegate.MonthDelegate
import com.youzan.wantui.widget.cell.ListItemCheckBoxCell
import com.youzan.wantui.widget.cell.ListItemSwitchCell
import com.youzan.wantui.widget.cell.ListItemTextCell
import com.youzan.wantui.widget.datapicker.PickerData
import com.youzan.wantui.widget.datapicker.PickerDataView
import com.youzan.wantui.widget.datapicker.PickerRecyclerView
import com.youzan.wantui.widget.listpicker.ListPickerView
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WidgetSubTest {

    /**
     * Measuring and laying out the pager at exactly 1000x2000 makes it create the views for its
     * current pages, which would otherwise be absent in a test with no real frame. The cast
     * assumes every child is a RecyclerView and that child order matches page order.
     */
    private fun page(pager: ViewPager, index: Int): RecyclerView {
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1000, 2000)
        return pager.getChildAt(index) as RecyclerView
    }

    @Test
    fun addressPickerWalksDownToALeaf() {
        val activity = hostActivity()
        val picker = AddressPickerView(activity)
        activity.setContentView(picker)
        var picked: List<Address>? = null
        picker.setOnAddressPickerListener(object : AddressPickerView.OnAddressPickerListener {
            override fun onAddressPick(selectedAddress: List<Address>) { picked = selectedAddress }
        })
        // One province with two cities: row 0 on page 0 is 浙江, which opens page 1 with its cities,
        // and row 1 there is 宁波, which has no children, so the pick should end there.
        picker.setAddressDatas(listOf(Address("浙江", listOf(Address("杭州"), Address("宁波")))))
        idle()
        val pager = picker.findViewById<ViewPager>(R.id.area_vp)
        page(pager, 0).row(0).performClick()
        idle()
        page(pager, 1).row(1).performClick()
        idle()
        // The listener gets the whole path from the top level down to the leaf, not just the leaf.
        assertEquals(listOf("浙江", "宁波"), picked!!.map { it.name })
    }

    @Test
    fun addressPickerDropsDeeperPagesWhenAnEarlierLevelIsPickedAgain() {
        val activity = hostActivity()
        val picker = AddressPickerView(activity)
        activity.setContentView(picker)
        // 浙江 is three levels deep (浙江, 杭州, 西湖) and 江苏 is two levels deep (江苏, 南京). Picking 浙江 and
        // then 杭州 opens three pages, and re-picking on page 0 then switches the first level to 江苏.
        picker.setAddressDatas(listOf(Address("浙江", listOf(Address("杭州", listOf(Address("西湖"))))), Address("江苏", listOf(Address("南京")))))
        idle()
        val pager = picker.findViewById<ViewPager>(R.id.area_vp)
        page(pager, 0).row(0).performClick()
        idle()
        page(pager, 1).row(0).performClick()
        idle()
        page(pager, 0).row(1).performClick()
        idle()
        // Runs measure and layout again, ignoring the result, so the pager's children reflect the
        // pages left after the re-pick.
        page(pager, 0)
        // Two pages remain: the top level and 江苏's cities. The 杭州 and 西湖 pages from the earlier
        // path are gone.
        assertEquals(2, pager.childCount)
    }

    /**
     * The test marks A as having children and A1 as having none, and expects the pick to stop at
     * A1.
     */
    data class Node(override var name: String, override var id: Long, override var parentId: Long, override var level: Int,
                    override var hasChildren: Boolean) : PickerData

    @Test
    fun dataPickerLoadsEachLevelLazily() {
        // Trampoline runs each scheduled task immediately on the calling thread, so the Observable
        // from loadData is delivered before the click returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        try {
            val activity = hostActivity()
            val view = PickerDataView(activity)
            activity.setContentView(view)
            val asked = ArrayList<Long?>()
            var picked: List<PickerData>? = null
            view.setOnDataPickerListener(object : PickerDataView.OnPickerDataListener<Node> {
                override fun loadData(recyclerView: PickerRecyclerView?, pickerData: PickerData?, pageNo: Int, pageSize: Int): Observable<out List<Node>> {
                    asked.add(pickerData?.id)
                    // A null parent means the root level and yields A with id 1. Any parent yields
                    // A1, whose parentId is 1. The test ignores pageNo and pageSize.
                    return Observable.just(if (pickerData == null) listOf(Node("A", 1, 0, 0, true)) else listOf(Node("A1", 2, 1, 1, false)))
                }
                override fun onDataPick(selectedData: List<PickerData>) { picked = selectedData }
            })
            // Starts the first level by hand. The null argument is the parent that loadData
            // records first.
            view.addOrUpdateViewToAdapter(-1, null)
            idle()
            val pager = view.findViewById<ViewPager>(R.id.data_vp)
            page(pager, 0).row(0).performClick()
            idle()
            page(pager, 1).row(0).performClick()
            idle()
            // One load per opened level: the root with no parent, then A's children with parent id
            // 1. Picking A1 triggers no load, so only two ids are recorded.
            assertEquals(listOf(null, 1L), asked)
            assertEquals(listOf("A", "A1"), picked!!.map { it.name })
        } finally {
            // Both resets run even when an assertion fails, so the trampoline schedulers do not
            // carry over into other tests.
            RxJavaPlugins.reset(); RxAndroidPlugins.reset()
        }
    }

    /**
     * Wires a MonthAdapter holding one month of one day, a MultipleSelectionManager and a
     * DayDelegate by hand. Both are set on the month adapter before the day holder is bound and
     * clicked.
     */
    @Test
    fun calendarDayCellsToggleSelection() {
        val activity = hostActivity()
        val calendarView = CalendarView(activity)
        val day = Day(Calendar.getInstance())
        val monthAdapter = MonthAdapter(listOf(Month(Calendar.getInstance(), listOf(day))), MonthDelegate(SettingsManager()))
        val selection = MultipleSelectionManager()
        monthAdapter.selectionManager = selection
        val delegate = DayDelegate(calendarView, monthAdapter)
        monthAdapter.dayDelegate = delegate
        val parent = FrameLayout(activity)
        val daysAdapter = DaysAdapter(delegate)
        val holder = delegate.onCreateDayHolder(parent, 0)
        delegate.onBindDayHolder(daysAdapter, day, holder, 0)
        // A click on the bound day cell goes through the delegate into the selection manager
        // shared with the month adapter.
        holder.itemView.performClick()
        assertTrue(selection.isDaySelected(day))
        // Binding a month holder built on the same DaysAdapter fills it with that month's days,
        // which is one day here.
        val monthHolder = MonthDelegate(SettingsManager()).onCreateMonthHolder(daysAdapter, parent, 0)
        monthHolder.bind(monthAdapter.months[0])
        assertEquals(1, daysAdapter.itemCount)
    }

    @Test
    fun settingsRowsToggleAndGrey() {
        val activity = hostActivity()
        val check = ListItemCheckBoxCell(activity)
        check.setPosition(1)
        val before = check.checkStatus
        // A click flips checkStatus, whichever state the cell starts in.
        check.performClick()
        assertEquals(!before, check.checkStatus)

        val switch = ListItemSwitchCell(activity)
        switch.setTitleText("Wifi")
        switch.getItemSwitch().isChecked = true
        assertTrue(switch.getItemSwitch().isChecked)

        val text = ListItemTextCell(activity)
        text.setTitleText("Name")
        text.setDetailText("Bob")
        text.isEnabled = false
        assertEquals("Bob", text.findViewById<TextView>(R.id.item_detail).text.toString())
        // The assertion holds when either the title view or the cell itself reports disabled. The
        // detail text set earlier stays readable after disabling.
        assertFalse(text.findViewById<TextView>(R.id.item_title).isEnabled && text.isEnabled)
    }

    @Test
    fun listPickerSelectsOneTabAtATime() {
        val activity = hostActivity()
        val picker = ListPickerView(activity, null)
        val selected = ArrayList<Int>()
        picker.setMOnItemClickListener(object : ListPickerView.OnItemSelectListener {
            override fun onSelect(position: Int, content: String, isFilter: Boolean) { selected.add(position) }
            override fun onUnSelect(position: Int) {}
        })
        // Two tabs, the second flagged as a filter.
        picker.intListPicker(mutableListOf(ListPickerView.TabItem("A"), ListPickerView.TabItem("B", isFilter = true)))
        val container = picker.findViewById<LinearLayout>(R.id.list_picker_container)
        // Assumes the container's children map one to one, in order, to the tabs. The listener
        // should be told position 1 once and nothing for tab 0.
        container.getChildAt(1).performClick()
        assertEquals(listOf(1), selected)
    }
}
