/*
 * Robolectric tests for the action sheet, YzDialog, alert toast, badge, loading button and drawer.
 * Each test builds a host activity and shows or creates the widget. It then idles where a fragment
 * transaction or posted work must finish, finds inner views by id and asserts on their text,
 * visibility, clickability or the callback values it recorded.
 */
package com.youzan.wantui.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.idleSeconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    @Test
    fun actionSheetReportsTappedRow() {
        val activity = hostActivity()
        var tapped = -1
        // Two rows, A and B, are passed in order with different boolean flags. The listener
        // records the tapped position.
        ActionSheet.newInstance().setActionList(listOf(ActionSheet.ActionItem("A", false), ActionSheet.ActionItem("B", true)))
            .setListener(object : ActionSheet.OnActionItemClickListener {
                override fun onItemClick(dialog: ActionSheet, position: Int) { tapped = position }
                override fun onClickCancel(dialog: ActionSheet) {}
            }).show(activity.supportFragmentManager, "sheet")
        // show() commits a fragment transaction, so the sheet and its view exist only after the
        // main looper runs.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet") as ActionSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A spec of 0 is UNSPECIFIED with size 0. The explicit layout then gives the list bounds
        // so it binds view holders; without it, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // The click goes to ll_container inside row 1, not to the row's root view.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_container).performClick()
        assertEquals(1, tapped)
    }

    @Test
    fun yzDialogShowsTitleOfCommonDialog() {
        val activity = hostActivity()
        YzDialog.showMsgDialog(activity, title = "Title", message = "Body", okButton = "OK")
        idle()
        // single() fails unless showMsgDialog added exactly one fragment.
        val root = activity.supportFragmentManager.fragments.single().requireView()
        assertEquals("Title", root.findViewById<TextView>(R.id.txt_dialog_title).text.toString())
    }

    @Test
    fun alertToastShowsMessageWithGlyph() {
        val activity = hostActivity()
        activity.showSuccessAlertToast("Saved")
        idle()
        // The toast carries a custom view, so the message is read from its tv_msg child rather
        // than from the toast text.
        val view = ShadowToast.getLatestToast().view!!
        assertEquals("Saved", view.findViewById<TextView>(R.id.tv_msg).text.toString())
    }

    @Test
    fun badgeCountsAndLoadingButtonState() {
        val activity = hostActivity()
        val badge = BadgeView(activity)
        // A count of 120 is above 99, so the badge shows "99+".
        badge.setCount(120)
        assertEquals("99+", badge.findViewById<TextView>(R.id.badge_content).text.toString())
        badge.setCount(0)
        // A count of 0 hides the whole badge root, not just the text.
        assertEquals(View.GONE, badge.findViewById<View>(R.id.badge_root).visibility)
        val button = LoadingButton(activity)
        button.setText("Go")
        button.showLoading()
        assertFalse(button.isClickable)
        button.hideLoading()
        // Clickability is turned off during loading and turned back on by hideLoading.
        assertTrue(button.isClickable)
    }

    @Test
    fun badgeShowsTheCountAgainAfterAPoint() {
        val badge = BadgeView(hostActivity())
        badge.setPoint()
        // A count set after point mode must make the content text visible again.
        badge.setCount(5)
        assertEquals(View.VISIBLE, badge.findViewById<View>(R.id.badge_content).visibility)
    }

    @Test
    fun drawerLoadsFirstPageThroughRefresh() {
        val activity = hostActivity()
        val drawer = Drawer(activity, null)
        val loaded = ArrayList<Int>()
        drawer.setDrawerAdapter(object : Drawer.DrawerAdapter<String>(ArrayList()) {
            // Each load records its page number, appends three items and reports the load as
            // finished with endLoad(false, true).
            override fun onLoad(pageNo: Int) {
                loaded.add(pageNo)
                data.addAll(listOf("a", "b", "c"))
                drawer.endLoad(false, true)
            }
            override fun onItemSelect(t: String, position: Int) {}
            override fun getSign(t: String): Int? = null
            override fun getTitle(t: String): String = t
        })
        // The drawer is given 600x1200 inside a content layout so it is measured and laid out,
        // which the refresh needs.
        activity.setContentView(FrameLayout(activity).apply { addView(drawer, 600, 1200) })
        // Idling the looper for five seconds lets any delayed refresh and the first load run.
        idleSeconds(5)
        // Paging starts at 1, not 0.
        assertEquals(1, loaded.first())
        assertEquals(3, drawer.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
