/*
 * Robolectric checks of widget looks and small behaviours: text colors of buttons, icon text and
 * tabs; pop-menu rows; action bar back icons; a navigation bar item that loads an icon from a URI;
 * tab dots; a drop-down popup's height; and an alert toast's icon line. Colors are resolved
 * through ContextCompat against the host activity, so expected values follow the same resources
 * the widgets use.
 */
package com.youzan.wantui.widget

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.hostWithButton
import com.youzan.wantui.idle
import com.youzan.wantui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetLookTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own resumed
     * activity.
     */
    private val activity = hostActivity()

    private fun color(res: Int) = ContextCompat.getColor(activity, res)

    @Test
    fun strokeButtonTextIsBlueOnWhite() {
        val button = LoadingButton(activity).apply { setColorStyle(LoadingButton.FLAG_COLOR_STYLE_NORMAL_STROKE) }
        // In the normal stroke style, the label takes the dsb4 color.
        assertEquals(color(R.color.yzwidget_base_dsb4), button.findViewById<TextView>(R.id.zan_button_text_view).currentTextColor)
    }

    @Test
    fun iconTextViewWithoutTextColorKeepsTheLayoutColor() {
        // With no text color given, the label keeps the color set in its layout, n8.
        assertEquals(color(R.color.yzwidget_base_n8), IconTextView(activity).findViewById<TextView>(R.id.icon_text).currentTextColor)
    }

    @Test
    fun popMenuTitlesShowOnTheBubbleAndIconsClear() {
        val menu = PopMenuPhoneView(activity)
        menu.setData(listOf(PopMenuPhoneView.MenuData("Scan", R.drawable.yzwidget_dot_red)), PopMenuPhoneView.VERTICAL)
        val list = menu.findViewById<RecyclerView>(R.id.recycler_view)
        // row(0) lays the list out at 1000 x 2000 px so the holder exists; a title in the vertical
        // bubble menu must be white.
        assertEquals(Color.WHITE, list.row(0).findViewById<TextView>(R.id.tv_title).currentTextColor)
        menu.setList(listOf(PopMenuPhoneView.MenuData("Share", 0)))
        // An icon resource of 0 must leave the row's ImageView without a drawable, even when the
        // row view that showed "Scan" with an icon is reused.
        assertNull(list.row(0).findViewById<ImageView>(R.id.iv_img).drawable)
    }

    @Test
    fun actionbarsDrawABackIcon() {
        val textRight = WidgetActionbarTextRight(activity).backClickPanel
        val twoRight = WidgetActionbar2Right(activity).backGroup()!!
        for (panel in listOf<ViewGroup>(textRight, twoRight)) {
            // The first child of each back panel must be an ImageView that already holds a
            // drawable.
            assertNotNull((panel.getChildAt(0) as ImageView).drawable)
        }
    }

    @Test
    fun navigationBarLaysOutAnItemWithAUrlIcon() {
        val bar = YZNavigationBar(activity)
        activity.setContentView(bar)
        // An android.resource URI naming a drawable in this package, so the item loads its icon
        // from a URI.
        val item = bar.newItem().setIcon("android.resource://${activity.packageName}/${R.drawable.yzwidget_dot_red}")
        bar.addRightItem(item)
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s of wall time, draining the main looper and sleeping 10 ms each
        // round, until mIcon is set.
        while (item.mIcon == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertNotNull(item.mIcon)
        bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY))
        // After measuring at 1000 x 150 px, the item's view in right_item_panel must carry
        // LinearLayout.LayoutParams.
        assertTrue(bar.findViewById<LinearLayout>(R.id.right_item_panel).getChildAt(0).layoutParams is LinearLayout.LayoutParams)
    }

    @Test
    fun selectedTabStaysBoldAfterMoreTabsAreAdded() {
        val tabs = Tabs(activity).apply { addTab("A"); addTab("B") }
        // Adding tab B after A must leave tab A's label bold.
        assertEquals(Typeface.BOLD, tabs.getTabAt(0)!!.mView!!.mTextView!!.typeface.style)
    }

    @Test
    fun aDotDoesNotMoveToANewTabs() {
        val old = Tabs(activity).apply { addTab("A") }
        old.getTabAt(0)!!.hasDot = true
        old.removeAllTabs()
        // A dot set on a tab of one Tabs, and then cleared by removeAllTabs, must not appear on
        // the first tab of a separate Tabs.
        assertFalse(Tabs(activity).apply { addTab("B") }.getTabAt(0)!!.hasDot)
    }

    @Test
    fun aDotTurnedOffStaysOff() {
        val tabs = Tabs(activity).apply { addTab("A"); addTab("B") }
        val tab = tabs.getTabAt(0)!!
        tab.hasDot = true
        activity.setContentView(tabs)
        idle()
        tab.hasDot = false
        // The tabs are attached and idled first; after hasDot is turned off, a global layout pass
        // must leave the dot view detached from any parent.
        tabs.viewTreeObserver.dispatchOnGlobalLayout()
        assertNull(tab.mView!!.mDotView!!.parent)
    }

    @Test
    fun selectedTabTextColorChangesAfterTabsAreAdded() {
        val tabs = Tabs(activity).apply { addTab("A"); addTab("B") }
        tabs.setTabSelectedTextColor(Color.RED)
        // Setting the selected color after the tabs exist must still repaint tab A.
        assertEquals(Color.RED, tabs.getTabAt(0)!!.mView!!.mTextView!!.currentTextColor)
    }

    @Test
    fun backgroundTabsDrawTheSelectedLabelOffThePill() {
        val tabs = Tabs(activity).apply { indicatorMode = Tabs.INDICATOR_MODE_BACKGROUND; addTab("A"); addTab("B") }
        // In background indicator mode, the selected label must be white.
        assertEquals(Color.WHITE, tabs.getTabAt(0)!!.mView!!.mTextView!!.currentTextColor)
    }

    @Test
    fun downPopupFillsTheWindowBelowTheAnchor() {
        val (host, button) = hostWithButton()
        // Both size arguments are -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
        val popup = DownPopupWindow(host, View(host), -1, -1)
        popup.showAsDropDown(button)
        val location = IntArray(2).also { button.getLocationInWindow(it) }
        // The popup must fill the space from the anchor's bottom to the root's bottom; for
        // example, a root 1000 px tall with a 100 px anchor at y 0 gives a popup 900 px tall.
        assertEquals(button.rootView.height, location[1] + button.height + popup.height)
    }

    @Test
    fun toastWithADrawableHasNoIconFontLine() {
        activity.showAlertToast("Saved", icon = R.drawable.yzwidget_dot_red, iconFont = null)
        // With a drawable icon and a null iconFont, the toast's icon_font_icon view must be GONE.
        assertEquals(View.GONE, ShadowToast.getLatestToast().view!!.findViewById<View>(R.id.icon_font_icon).visibility)
    }
}
