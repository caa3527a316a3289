/*
 * Robolectric tests for number entry, refresh layout labels, a few small views and a list
 * decoration. The private keys() walk flattens a view tree into its TextViews, so tests can find
 * number-pad keys or refresh labels by text or id without knowing the layout. Input tests build
 * the widgets in a host activity, act through clicks or setText, and read back the widget's value
 * or the latest toast.
 */
package com.youzan.wantui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.idleSeconds
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.widget.inputview.YZWidgetInputNumberNormalView
import com.youzan.wantui.widget.stepper.YZWidgetStepperSquareDarkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WidgetRestTest {

    /**
     * The walk is depth-first: a ViewGroup contributes its children's TextViews in child order, a
     * TextView contributes itself, and anything else contributes nothing. Button and EditText
     * extend TextView, so they count as keys too.
     */
    private fun keys(view: View): List<TextView> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { keys(view.getChildAt(it)) }
        is TextView -> listOf(view)
        else -> emptyList()
    }

    @Test
    fun numberPadWritesIntoTheInputView() {
        val activity = hostActivity()
        val anchor = Button(activity)
        val stepper = YZWidgetStepperSquareDarkView(activity)
        // The stepper is attached to the window next to the anchor before the pad is wired to it.
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 200, 100); addView(stepper) })
        idle()
        val pad = NumberInputPopWindow(activity)
        // All three setters receive the stepper, and the final assert checks that typed digits
        // reach it.
        pad.setInputFilter(BigDecimalFilter(stepper))
        pad.setInputRange(stepper)
        pad.setOuterDisplayView(stepper)
        pad.smartShow(anchor)
        // Keys are found by their label, and pressing 4 then 2 must build 42 both in the pad and
        // in the stepper.
        keys(pad.popView).first { it.text == "4" }.performClick()
        keys(pad.popView).first { it.text == "2" }.performClick()
        assertEquals("42", pad.popView.getInput())
        assertEquals("42", stepper.currentValue)
    }

    @Test
    fun inputBoxHintsWhenOverTheMaximum() {
        val activity = hostActivity()
        val box = YZWidgetInputNumberNormalView(activity)
        activity.setContentView(box)
        // With a range of 1 to 10, typing 20 is above the maximum and must trigger the default
        // boundary hint.
        box.setValueRange(BigDecimal.ONE, BigDecimal.TEN)
        box.setOnBoundaryValueHintListener(box.getDefaultOnBoundaryValueHintListener(activity))
        box.findViewById<EditText>(R.id.tv_amount).setText("20")
        idle()
        // The hint may be a plain text toast or a toast with a custom view. When
        // getTextOfLatestToast() is null, the message is read from tv_msg in the toast's view.
        assertEquals(activity.getString(R.string.yzwidget_input_value_more_than_most_hint), ShadowToast.getTextOfLatestToast()
            ?: (ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_msg).text.toString()))
    }

    @Test
    fun refreshLayoutHeaderAndFooterFollowTheRefresh() {
        val activity = hostActivity()
        val layout = YzRefreshLayout(activity, null)
        // The refresh layout gets a full-size content child before it is attached.
        layout.addView(View(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.setContentView(layout)
        var refreshed = 0
        layout.setOnRefreshListener(OnRefreshListener { refreshed++ })
        idle()
        layout.autoRefresh()
        idleSeconds(3)
        // One autoRefresh() must call the listener exactly once.
        assertEquals(1, refreshed)
        layout.finishRefresh()
        // With no more data, the footer title has to switch to srl_footer_nothing.
        layout.setNoMoreData(true)
        idleSeconds(3)
        // The header and footer both use srl_classics_title, so all matching titles are collected
        // and the footer text only needs to be among them.
        val titles = keys(layout).filter { it.id == R.id.srl_classics_title }.map { it.text.toString() }
        assertTrue(keys(layout).first { it.id == R.id.srl_classics_update }.text.startsWith("上次更新"))
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.srl_footer_nothing)))
    }

    @Test
    fun noticeBarEmptyViewBubbleAndTabItem() {
        val activity = hostActivity()
        val notice = NoticeBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_notice_text, "Closed today")
            .addAttribute(R.attr.yzwidget_notice_text_size, "14sp").addAttribute(R.attr.yzwidget_notice_right_text, "More").build())
        var right = 0
        notice.mOnNoticeBarClickListener = object : NoticeBar.OnNoticeBarClickListener {
            override fun onLeftIconClick(view: View) {}
            override fun onRightIconClick(view: View) { right++ }
        }
        assertEquals("Closed today", notice.findViewById<TextView>(R.id.tv_notice_text).text.toString())
        // The right text's click must reach onRightIconClick; the count is checked at the end of
        // the test.
        notice.findViewById<View>(R.id.tv_notice_right_text).performClick()

        val empty = ContentEmptyView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_showButton, "true")
            .addAttribute(R.attr.yzwidget_buttonText, "Retry").build())
        // yzwidget_showButton set to true must make empty_btn visible.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.empty_btn).visibility)

        val bubble = BubbleLayout(activity, null)
        bubble.setTriangleHeight(20)
        // The triangle height must be applied as the top padding.
        assertEquals(20, bubble.paddingTop)

        val tabs = Tabs(activity)
        // A TabItem added as a child view must become tab 0, carrying its yzwidget_text.
        tabs.addView(TabItem(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_text, "First").build()))
        assertEquals("First", tabs.getTabAt(0)!!.text.toString())
        assertEquals(1, right)
    }

    @Test
    fun decorationInsetsRowsOnceItHasADivider() {
        val activity = hostActivity()
        val decoration = BubbleDecoration(activity, 1)
        val rect = android.graphics.Rect()
        val list = androidx.recyclerview.widget.RecyclerView(activity)
        val row = View(activity).apply { layoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams(10, 10) }
        decoration.getItemOffsets(rect, row, list, androidx.recyclerview.widget.RecyclerView.State())
        // Without a drawable the decoration adds no bottom inset.
        assertEquals(0, rect.bottom)
        decoration.setDrawable(activity.getDrawable(R.drawable.yzwidget_shape_divider_n4)!!)
        decoration.getItemOffsets(rect, row, list, androidx.recyclerview.widget.RecyclerView.State())
        // Once a divider drawable is set, the same call on the same row must give a positive
        // bottom inset.
        assertTrue(rect.bottom > 0)
    }
}
