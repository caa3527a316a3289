/*
 * Robolectric tests that show the widget library's share sheets, bubbles, popups, bars, tabs and
 * input views in a host activity and check that taps reach their listeners. Dialog fragments are
 * shown under a tag and idle() is called. Their view is then fetched back by that tag before rows
 * or buttons are clicked. This order matters because show() commits the fragment transaction
 * asynchronously. Most tests keep the callback result in a local var that the listener object
 * captures, and assert on it after the click. One test shows the same sheet instance twice to
 * check that a reused poster view moves into the new layout.
 */
package com.youzan.wantui.widget

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.hostWithButton
import com.youzan.wantui.idle
import com.youzan.wantui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric

/**
 * RobolectricTestRunner supplies the Android framework on the JVM, so views, fragments and
 * resources work without a device.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetMoreTest {

    @Test
    fun shareDialogsCallBackWithTheTappedItem() {
        val activity = hostActivity()
        var tapped = -1
        // The share dialog holds a single item, so its only row is position 0 and a tap must
        // report 0. tapped starts at -1 so that a missing callback fails the assert.
        ShareDialog.newInstance().setList(listOf(ShareDialog.ShareItem("WeChat", R.drawable.yzwidget_new)))
            .setListener(object : ShareDialog.OnShareItemClickListener {
                override fun onItemClick(dialog: ShareDialog, position: Int) { tapped = position }
                override fun onClickCancel(dialog: ShareDialog) {}
            }).show(activity.supportFragmentManager, "share")
        // The fragment lookup comes after idle() because show() only schedules the transaction;
        // before it, findFragmentByTag could still return null.
        idle()
        val share = activity.supportFragmentManager.findFragmentByTag("share")!!.requireView()
        // The click is sent to the row's ll_container child, and the assert checks that this view
        // reports the item's position.
        share.findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById<View>(R.id.ll_container).performClick()
        assertEquals(0, tapped)

        var common: String? = null
        // With a common list set, the sheet must show its ll_common_item section, which is checked
        // right after the sheet appears.
        ShareActionSheet.newInstance().setShareTitle("Share")
            .setCommonList(listOf(ShareActionSheet.HunterItem(0, R.drawable.yzwidget_new, "Link")))
            .setCommonListener(object : ShareActionSheet.OnCommonItemClickListener {
                // The listener stores the tapped item's title, so the assert checks which item
                // arrived, not only its position.
                override fun onItemClick(hunterItem: ShareActionSheet.HunterItem, position: Int, posterSelectIndex: Int) { common = hunterItem.title }
            }).show(activity.supportFragmentManager, "sheet")
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet")!!.requireView()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.ll_common_item).visibility)
        sheet.findViewById<RecyclerView>(R.id.common_recycle).row(0).findViewById<View>(R.id.ll_container).performClick()
        assertEquals("Link", common)
        // Cancel must dismiss the sheet: after idle() the tag no longer resolves to any fragment.
        sheet.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("sheet"))
    }

    @Test
    fun shareSheetShowsItsPosterAgain() {
        val activity = hostActivity()
        val poster = View(activity)
        // The poster list is set once on a single sheet instance, which is then shown and
        // dismissed twice.
        val sheet = ShareActionSheet.newInstance().setPosterViewList(listOf(ShareActionSheet.PosterItem(poster)))
        // A View can have only one parent, so the second round passes only if the sheet takes the
        // poster out of the first round's row and places it in the new view_poster.
        repeat(2) {
            sheet.show(activity.supportFragmentManager, "poster")
            idle()
            val row = sheet.requireView().findViewById<RecyclerView>(R.id.poster_recycle).row(0)
            assertEquals(row.findViewById<View>(R.id.view_poster), poster.parent)
            sheet.dismiss()
            idle()
        }
    }

    @Test
    fun bubblesShowTheirContentAndCallBack() {
        val (activity, anchor) = hostWithButton()
        var primary = 0
        // The primary click lambda counts calls, so one tap must give exactly 1, neither 0 nor a
        // doubled call.
        BubbleAlert.new_().title("T").content("C").primaryBtnText("OK").primaryClick { primary++ }.setAnchor(anchor)
            .show(activity.supportFragmentManager, "alert")
        idle()
        val alert = activity.supportFragmentManager.findFragmentByTag("alert")!!.requireView()
        assertEquals("C", alert.findViewById<TextView>(R.id.tv_content).text.toString())
        alert.findViewById<View>(R.id.btn_primary).performClick()
        assertEquals(1, primary)

        var closed = 0
        // closeClick is triggered from iv_close; idle() follows the click before the count is
        // read.
        BubbleTip.new_().content("Tip").closeClick { closed++ }.setAnchor(anchor).show(activity.supportFragmentManager, "tip")
        idle()
        activity.supportFragmentManager.findFragmentByTag("tip")!!.requireView().findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertEquals(1, closed)

        var menu = -1
        // Two menu entries: tapping the second row, index 1, must report position 1, which shows
        // the row index is passed through rather than fixed at 0.
        BubbleMenuDialog.newInstance().setList(listOf(PopMenuView.MenuData("A"), PopMenuView.MenuData("B")))
            .setOnItemClickListener(object : OnMenuClickListener {
                override fun onClick(pos: Int, dialog: DialogFragment) { menu = pos }
            }).setAnchor(anchor).show(activity.supportFragmentManager, "menu")
        idle()
        val menuView = activity.supportFragmentManager.findFragmentByTag("menu")!!.requireView()
        menuView.findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        assertEquals(1, menu)

        var nav = -1
        // A single navigation entry flagged isNew; its row 0 must still report position 0 when
        // tapped.
        BubbleNavigationDialog.newInstance().setList(listOf(BubbleNavigationDialog.NavigationData("Home", isNew = true)))
            .setOnItemClickListener(object : BubbleNavigationDialog.OnItemClickListener {
                override fun onItemClick(position: Int) { nav = position }
            }).setAnchor(anchor).show(activity.supportFragmentManager, "nav")
        idle()
        activity.supportFragmentManager.findFragmentByTag("nav")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        assertEquals(0, nav)
    }

    @Test
    fun bubbleClosesWhenItsActivityIsRecreated() {
        // The activity is built through a controller rather than hostActivity() because the
        // controller is what can recreate() it.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val anchor = Button(controller.get())
        // The anchor button gets a fixed 200 by 100 size inside a FrameLayout so the bubble has a
        // laid-out view to point at.
        controller.get().setContentView(FrameLayout(controller.get()).apply { addView(anchor, 200, 100) })
        CommonBubbleDialog.newInstance().addLayoutResId(R.layout.yzwidget_bubble_tip).setAnchor(anchor)
            .show(controller.get().supportFragmentManager, "bubble")
        idle()
        // Recreation restores fragments the manager saved, and the assertion requires the bubble
        // to be gone afterwards instead of brought back.
        controller.recreate()
        idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("bubble"))
    }

    @Test
    fun posterViewRendersTheGivenView() {
        val activity = hostActivity()
        val content = TextView(activity).apply { text = "Poster"; setBackgroundColor(0xFFFFFFFF.toInt()) }
        var closed = false
        // The listener is set on the instance that show() returns; idle() then lets the dialog
        // build its view.
        val poster = PosterView.show(activity, content)
        poster.setListener(object : PosterView.OnPosterViewClickListener {
            override fun onPosterViewLongClick(dialog: PosterView) {}
            override fun onCloseClick(dialog: PosterView) { closed = true }
        })
        idle()
        // single() fails unless the poster is the only fragment in the manager, and it also finds
        // the fragment without a tag.
        val root = activity.supportFragmentManager.fragments.single().requireView()
        // view_card is an ImageView, so the given TextView must have been drawn into an image; a
        // non-null drawable is the sign that it was rendered.
        assertNotNull((root.findViewById<android.widget.ImageView>(R.id.view_card)).drawable)
        root.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(closed)
    }

    @Test
    fun checkBoxClearableEditAndIconText() {
        val activity = hostActivity()
        // The mode is switched to RadioCircle first, and one click must leave the box checked.
        val box = CheckBoxView(activity)
        box.checkBoxMode = CheckBoxView.CheckBoxMode.RadioCircle
        box.performClick()
        assertTrue(box.isChecked)

        // Robolectric.buildAttributeSet() with nothing added gives an empty attribute set for the
        // two-argument constructor.
        val edit = ClearableEditText(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(edit)
        var cleared = false
        edit.setClearTextListener(object : ClearableEditText.OnClearTextListener { override fun onCleared() { cleared = true } })
        edit.setText("abc")
        // The cursor sits after abc, so the insert below targets the end of the text.
        edit.setSelection(3)
        // Two characters written as surrogate pairs are inserted, and the assertion requires the
        // field to refuse them and keep abc.
        edit.text!!.insert(3, "\uD83D\uDE00\uD83D\uDE00")
        assertEquals("abc", edit.text.toString())

        val icon = IconTextView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ff323233").build())
        icon.setLeftDrawable(activity.getDrawable(R.drawable.yzwidget_new)!!)
        // compoundDrawables[0] is the left slot, so the drawable must land on the inner icon_text
        // TextView.
        assertNotNull(icon.findViewById<TextView>(R.id.icon_text).compoundDrawables[0])
        // Neither setText nor the refused insert may fire onCleared.
        assertFalse(cleared)
    }

    @Test
    fun navigationBarItemsAndActionbars() {
        val activity = hostActivity()
        val bar = YZNavigationBar(activity)
        var clicked: YZNavigationBar.BarItem? = null
        bar.listener = object : YZNavigationBar.IOnItemClickListener {
            override fun onItemClick(navBar: YZNavigationBar, item: YZNavigationBar.BarItem) { clicked = item }
        }
        bar.setTitle("Title")
        // newItem only builds the item. addRightItem puts it into right_item_panel, where it is
        // child 0 because it is the only right item.
        val item = bar.newItem("Save")
        bar.addRightItem(item)
        assertEquals("Title", bar.findViewById<TextView>(R.id.bar_title).text.toString())
        bar.findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(0).performClick()
        // The listener must receive the very BarItem that was added.
        assertEquals(item, clicked)

        // One attribute set serves both action bars: yzwidget_rightText feeds the text-right bar
        // and yzwidget_title the two-right bar.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_title, "Bar").addAttribute(R.attr.yzwidget_rightText, "Done").build()
        val textRight = WidgetActionbarTextRight(activity, attrs)
        assertEquals("Done", textRight.findViewById<TextView>(R.id.title_right_textview).text.toString())
        val twoRight = WidgetActionbar2Right(activity, attrs, 0)
        assertEquals("Bar", twoRight.findViewById<TextView>(R.id.action_bar_title).text.toString())
    }

    @Test
    fun segmentedGroupTabsAndStepIndicator() {
        val activity = hostActivity()
        val group = SegmentedGroup(activity)
        // Two labels must produce exactly two RadioButton children.
        group.setTab("日", "周")
        assertEquals(2, group.childCount)
        (group.getChildAt(1) as RadioButton).performClick()
        assertEquals(group.getChildAt(1).id, group.checkedRadioButtonId)

        val tabs = Tabs(activity)
        tabs.addTab("A")
        tabs.addTab("B")
        tabs.getTabAt(1)!!.select()
        assertEquals(1, tabs.selectedTabPosition)
        // hasDot is set before the tabs are attached; after setContentView and idle() the tab's
        // view must have created its dot view.
        tabs.getTabAt(0)!!.hasDot = true
        activity.setContentView(tabs)
        idle()
        assertNotNull(tabs.getTabAt(0)!!.mView!!.mDotView)

        val steps = StepIndicator(activity)
        // Two steps must give the inner step_indicator_list adapter two items.
        steps.setSteps(listOf(StepIndicator.Step(title = "one"), StepIndicator.Step(title = "two")))
        assertEquals(2, steps.findViewById<RecyclerView>(R.id.step_indicator_list).adapter!!.itemCount)
    }

    @Test
    fun searchBarSubmitsTypedText() {
        val activity = hostActivity()
        val bar = SearchBarView(activity)
        var submitted: CharSequence? = null
        bar.onSearchBarCallback = object : SearchBarView.OnSearchBarCallback {
            override fun searchScanner(v: View) {}
            override fun searchCleanContent(v: View) {}
            override fun searchSubmit(v: View, searchValue: CharSequence) { submitted = searchValue.toString() }
        }
        // The text is set straight on text_input and doSearch() is called directly, with no key
        // press; the callback must still receive that text.
        bar.findViewById<TextView>(R.id.text_input).text = "shoes"
        bar.doSearch()
        assertEquals("shoes", submitted)
    }

    @Test
    fun searchBarRightIconClearsSpaces() {
        val bar = SearchBarView(hostActivity())
        // The text is whitespace only, and a right-icon tap must empty it rather than leave the
        // two spaces.
        bar.searchText = "  "
        bar.rightIconView.performClick()
        assertEquals("", bar.searchText)
    }

    @Test
    fun popupsShowAtTheAnchor() {
        val (activity, anchor) = hostWithButton()
        // DownPopupWindow wraps a plain TextView at 100 by 100, and a tap on that content view
        // must dismiss it.
        val down = DownPopupWindow(activity, TextView(activity), 100, 100)
        down.showAsDropDown(anchor)
        assertTrue(down.isShowing)
        down.contentView.performClick()
        assertFalse(down.isShowing)

        val pop = SmartPopWindow(activity).apply { contentView = TextView(activity).apply { text = "x" } }
        pop.smartShow(anchor)
        assertTrue(pop.isShowing)

        val phone = PopMenuPhoneView(activity)
        var tapped = -1
        phone.setItemClickListener(object : PopMenuPhoneView.OnItemClickListener { override fun onItemClick(position: Int) { tapped = position } })
        // One item laid out vertically, whose row 0 must report position 0.
        phone.setData(listOf(PopMenuPhoneView.MenuData("A", R.drawable.yzwidget_new)), LinearLayout.VERTICAL)
        phone.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        assertEquals(0, tapped)
    }
}
