/*
 * Robolectric tests for the picker widgets: the inline address and data pickers, a list picker's
 * tab strip, a multi-line cell attribute, and the bottom picker modal with paged loading. Modal
 * tests go through showPickerModal, which takes the modal, a PickerPageLoadListener and a confirm
 * callback, and returns the root view. SmartRefreshLayout's autoRefresh and autoLoadMore then
 * drive the listener, with idleSeconds(3) after each call so one load ends before the next starts.
 * The listener records the requested pages and the confirm callback captures the picked items,
 * which the tests compare by title.
 */
package com.youzan.wantui.widget

import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.idleSeconds
import com.youzan.wantui.layOut
import com.youzan.wantui.row
import com.youzan.wantui.showPickerModal
import com.youzan.wantui.widget.addresspicker.AddressPickerView
import com.youzan.wantui.widget.cell.YZWidgetListItemMultiTextCell
import com.youzan.wantui.widget.datapicker.PickerDataView
import com.youzan.wantui.widget.listpicker.ListPickerView
import com.youzan.wantui.widget.picker.BasePickData
import com.youzan.wantui.widget.picker.PickerBottomModal
import com.youzan.wantui.widget.picker.PickerMode
import com.youzan.wantui.widget.picker.PickerPageLoadListener
import com.youzan.wantui.widget.picker.PickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {

    @Test
    fun inlinePickersShowTheirListsUnderTheTabs() {
        val activity = hostActivity()
        // Both pickers are laid out at 1000 by 2000, and their pagers must take the full 1000
        // width instead of collapsing under the tabs.
        val address = AddressPickerView(activity).apply { layOut(1000, 2000) }
        val data = PickerDataView(activity).apply { layOut(1000, 2000) }
        assertEquals(1000, address.findViewById<View>(R.id.area_vp).width)
        assertEquals(1000, data.findViewById<View>(R.id.data_vp).width)
    }

    @Test
    fun multiTextCellKeepsItsDescriptionMaxLines() {
        // The attribute arrives as the string 2 and must end up as maxLines on itemDescription.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.yzwidget_list_item_text_description_max_line, "2").build()
        val cell = YZWidgetListItemMultiTextCell(hostActivity(), attrs)
        assertEquals(2, cell.itemDescription.maxLines)
    }

    @Test
    fun listPickerShowsThePreselectedTabAndShortensLongLabels() {
        val activity = hostActivity()
        val picker = ListPickerView(activity, null)
        activity.setContentView(picker)
        // Tab A is preselected. Tab B's 300-character label is far longer than the row, so it has
        // to be cut short to leave room for B's icon.
        picker.intListPicker(mutableListOf(ListPickerView.TabItem("A", isSelected = true), ListPickerView.TabItem("B".repeat(300))))
        idle()
        val tabs = picker.findViewById<LinearLayout>(R.id.list_picker_container)
        val selected = tabs.getChildAt(0).findViewById<TextView>(R.id.list_picker_text)
        // The selected tab's text must take the yzwidget_base_mc4 colour.
        assertEquals(ContextCompat.getColor(activity, R.color.yzwidget_base_mc4), selected.currentTextColor)
        val label = tabs.getChildAt(1).findViewById<TextView>(R.id.list_picker_text)
        val icon = tabs.getChildAt(1).findViewById<View>(R.id.list_picker_icon)
        // One line, cut at its end: what EllipsizeTextView's shortening reads (plain Robolectric measures no text).
        assertTrue(label.isSingleLine && label.ellipsize == TextUtils.TruncateAt.END)
        // The icon must start at or after the right edge of the label's text area (its right minus
        // its right padding), so the two never overlap.
        assertTrue("icon at ${icon.left}, label text ends at ${label.right - label.paddingRight}",
            icon.left >= label.right - label.paddingRight)
    }

    @Test
    fun multiPickerKeepsRefreshedRowsAndConfirmsThePicks() {
        val activity = hostActivity()
        var confirmed: List<BasePickData>? = null
        val pagesAsked = mutableListOf<Int>()
        val root = showPickerModal(activity, PickerBottomModal.newInstance().setMode(PickerMode.MULTITERM),
            object : PickerPageLoadListener {
                override fun onLoadMore(page: Int, pageSize: Int): MutableList<BasePickData> {
                    // Each load-more records its page number, so pagesAsked keeps the order of
                    // requests; every page returns the same two items.
                    pagesAsked += page
                    return mutableListOf(BasePickData("P1-a"), BasePickData("P1-b"))
                }
                override fun onRefresh() = mutableListOf(BasePickData("R-a"), BasePickData("R-b"))
            }) { confirmed = it }
        val refreshView = root.findViewById<SmartRefreshLayout>(R.id.refreshView)
        // Two load-mores, a refresh, then a load-more: paging starts again at page 1.
        for (refresh in listOf(false, false, true, false)) {
            if (refresh) refreshView.autoRefresh() else refreshView.autoLoadMore()
            // The wait follows every call so the previous load has finished before the next one
            // begins.
            idleSeconds(3)
        }
        // Trace: the first load-more asks for page 1 and the second for page 2. The refresh resets
        // paging without asking for a page, and the last load-more asks for page 1 again, giving
        // 1, 2, 1.
        assertEquals(listOf(1, 2, 1), pagesAsked)
        val list = root.findViewById<RecyclerView>(R.id.pickerView)
        // The refresh replaced all earlier rows with R-a and R-b, and the last load-more appended
        // P1-a and P1-b, so the two earlier pages are gone.
        assertEquals(listOf("R-a", "R-b", "P1-a", "P1-b"), (0 until list.adapter!!.itemCount).map {
            list.row(it).findViewById<TextView>(R.id.tvTitle).text.toString()
        })

        // In MULTITERM mode both clicks add to the selection: row 0 is R-a and row 2 is P1-a.
        list.row(0).performClick()
        list.row(2).performClick()
        val confirm = root.findViewById<View>(R.id.btnConfirm)
        // The confirm button has to be visible in this mode before it is clicked.
        assertTrue(confirm.isShown)
        confirm.performClick()
        assertEquals(listOf("R-a", "P1-a"), confirmed!!.map { it.title })
    }

    @Test
    fun pickerTakesAHeightPercentBeforeItIsShown() {
        val activity = hostActivity()
        // The percent is set on a fresh instance before show(), and it must still be applied to
        // the dialog window.
        val picker = PickerBottomModal.newInstance().setDisplayHeightPercent(0.5f)
        picker.show(activity.supportFragmentManager, "picker")
        idle()
        val dm = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }
        // The expected height is the screen height times 0.5, truncated to an int; for example, a
        // 1921-pixel screen would give 960.
        assertEquals((dm.heightPixels * 0.5f).toInt(), picker.dialog!!.window!!.attributes.height)
    }

    @Test
    fun pickerKeepsPicksOnLoadMoreAndDropsThemOnRefresh() {
        val activity = hostActivity()
        var confirmed: List<BasePickData>? = null
        val root = showPickerModal(activity, PickerBottomModal.newInstance().setMode(PickerMode.MULTITERM),
            object : PickerPageLoadListener {
                override fun onLoadMore(page: Int, pageSize: Int) = mutableListOf(BasePickData("P1-a"))
                override fun onRefresh() = mutableListOf(BasePickData("R-a"), BasePickData("R-b"))
            }) { confirmed = it }
        val refreshView = root.findViewById<SmartRefreshLayout>(R.id.refreshView)
        val list = root.findViewById<PickerView>(R.id.pickerView)
        // R-a is picked before any paging happens.
        list.row(0).performClick()
        idle()
        refreshView.autoLoadMore()
        idleSeconds(3)
        // A load-more must keep the earlier pick.
        assertEquals(listOf("R-a"), list.selectedData.map { it.title })
        refreshView.autoRefresh()
        idleSeconds(3)
        // After the refresh the old pick must be dropped: with R-b clicked at row 1, confirm must
        // give only R-b, not R-a and R-b.
        list.row(1).performClick()
        root.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(listOf("R-b"), confirmed!!.map { it.title })
    }
}
