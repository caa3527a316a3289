/*
 * Exercises wantui widgets under Robolectric: message and input dialogs, a rounded container, the
 * empty view and its adapter, the icon font view, BigDecimalFilter, tryCatch and the guide chain.
 * Dialog tests find the shown dialog fragment through the activity's fragment manager, click the
 * labelled buttons in its box_button row, and idle the main looper after each step. Guide tests
 * count the children of the window's decor view to see the mask appear and go.
 */
package com.youzan.wantui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.dialog.constants.DialogConstant
import com.youzan.wantui.dialog.interfaces.OnYzDialogBtnClickListener
import com.youzan.wantui.dialog.utils.RoundRelativeLayout
import com.youzan.wantui.dialog.utils.YzBaseDialog
import com.youzan.wantui.dialog.utils.YzDialogSettings
import com.youzan.wantui.dialog.utils.YzInputDialogMessageDialog
import com.youzan.wantui.dialog.utils.YzMessageDialog
import com.youzan.wantui.emptyview.CommonEmptyView
import com.youzan.wantui.emptyview.YzAdapter
import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.builder.GuideChainBuilder
import com.youzan.wantui.iconfont.YZIconFontView
import com.youzan.wantui.util.exception.tryCatch
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.util.inputfilter.IBigDecimalRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WantuiBaseTest {

    @Test
    fun messageDialogShowsTextAndRoutesClicksBySign() {
        val activity = hostActivity()
        val signs = ArrayList<String>()
        val dialog = YzMessageDialog.build(activity).setTitle("T").setMessage("M").setOkButton("OK").setCancelButton("NO")
            .setCommonBtnClickListener(object : OnYzDialogBtnClickListener {
                // Returns true only for the cancel sign. The test expects true to keep the dialog
                // open, while false lets OK dismiss it.
                override fun onClick(clickSign: String, yzBaseDialog: YzBaseDialog?, v: View?, inputStr: String?): Boolean {
                    signs.add(clickSign)
                    return clickSign == DialogConstant.BTN_CANCEL
                }
            })
        dialog.show()
        idle()
        // The single fragment in the dialog's context is the dialog itself, and its view holds the
        // title, the tip and the buttons.
        val root = dialog.getContext()!!.supportFragmentManager.fragments.single().requireView()
        assertEquals("T", root.findViewById<TextView>(R.id.txt_dialog_title).text.toString())
        assertEquals("M", root.findViewById<TextView>(R.id.txt_dialog_tip).text.toString())
        val box = root.findViewById<LinearLayout>(R.id.box_button)
        // Keeps only TextViews that have text, which are the labelled buttons.
        val buttons = (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<TextView>().filter { it.text.isNotEmpty() }
        buttons.first { it.text == "NO" }.performClick()
        idle()
        // Still one fragment: the listener returned true for cancel, so the dialog stayed open.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        buttons.first { it.text == "OK" }.performClick()
        idle()
        assertEquals(listOf(DialogConstant.BTN_CANCEL, DialogConstant.BTN_OK), signs)
        // The listener returned false for OK, so the dialog was dismissed.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun inputDialogHandsTypedTextAndDefaultsApply() {
        // A global default that applies to dialogs built after it is set; it is reset at the end
        // because the setting is static and shared.
        YzDialogSettings.cancelable = false
        val activity = hostActivity()
        var typed: String? = null
        val dialog = YzInputDialogMessageDialog.build(activity)
        dialog.setTitle("Name").setOkButton("OK").setCommonBtnClickListener(object : OnYzDialogBtnClickListener {
            override fun onClick(clickSign: String, yzBaseDialog: YzBaseDialog?, v: View?, inputStr: String?): Boolean {
                typed = inputStr
                return false
            }
        })
        dialog.show()
        idle()
        val fragment = activity.supportFragmentManager.fragments.single() as androidx.fragment.app.DialogFragment
        assertFalse(fragment.isCancelable)
        val root = fragment.requireView()
        // The input dialog shows its input container.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.input_container).visibility)
        root.findViewById<EditText>(R.id.txt_input).setText("abc")
        val box = root.findViewById<LinearLayout>(R.id.box_button)
        (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<TextView>().first { it.text == "OK" }.performClick()
        // The listener receives the EditText content as inputStr. The check runs without idling,
        // so the click is handled at once.
        assertEquals("abc", typed)
        YzDialogSettings.cancelable = true
    }

    @Test
    fun roundedContainerDrawsClipped() {
        val activity = hostActivity()
        // The centre pixel lies well inside any rounded corner, so it must be the child's opaque
        // blue.
        val layout = RoundRelativeLayout(activity)
        layout.addView(View(activity).apply { setBackgroundColor(0xFF0000FF.toInt()) }, 100, 100)
        // Exact 100x100 measure and layout give the container a size to draw at without attaching
        // it to a window.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        assertEquals(0xFF0000FF.toInt(), bitmap.getPixel(50, 50))
    }

    @Test
    fun emptyViewAndAdapterSwitchStates() {
        val activity = hostActivity()
        val view = CommonEmptyView(activity)
        var reloads = 0
        view.setOnReloadClickListener { reloads++ }
        // showNetError sets the tip text and shows the reload button, and one click calls the
        // listener once.
        view.showNetError()
        assertEquals("网络不给力", view.findViewById<TextView>(R.id.tv_tip).text.toString())
        view.findViewById<TextView>(R.id.tv_btn).performClick()
        assertEquals(1, reloads)
        view.showEmpty()
        // The empty state hides the reload button.
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.tv_btn).visibility)

        val adapter = object : YzAdapter<String>(activity) {
            override fun getLayoutId() = R.layout.yzwidget_tab_text
            override fun getViewHolder(view: View, viewType: Int) = object : RecyclerView.ViewHolder(view) {}
            override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = mList!![position]
            }
        }
        // setHasData counts the list's two items, while setEmpty reports a single item even though
        // the list still holds two.
        adapter.setList(arrayListOf("a", "b"))
        adapter.setHasData()
        assertEquals(2, adapter.itemCount)
        adapter.setEmpty()
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun iconFontRendersKnownGlyphsAndKeepsUnknownNames() {
        val view = YZIconFontView(hostActivity())
        // A known icon name is shown as its glyph, and an unknown name stays as typed.
        view.text = "if_check_circle"
        assertEquals("\u2714", view.text.toString())
        view.text = "if_not_there"
        assertEquals("if_not_there", view.text.toString())
    }

    @Test
    fun bigDecimalFilterKeepsRangeAndPrecision() {
        val filter = BigDecimalFilter(object : IBigDecimalRange {
            // Range 1 to 100, with at most two digits after the point.
            override val minValue = BigDecimal("1")
            override val maxValue = BigDecimal("100")
            override val digitsAfterZero: Int? = 2
        })
        // 12.345 is limited to two decimals and gives 12.34.
        assertEquals("12.34", filter.filter("12.345"))
        assertEquals("5", filter.filter("05"))
        // Leading zeros are dropped: 05 gives 5 and 00 gives 0, so the minimum of 1 is not
        // enforced on this input.
        assertEquals("0", filter.filter("00"))
        // Input with two points is not a number, and the filter returns NOT_SET_VALUE.
        assertEquals(BigDecimalFilter.NOT_SET_VALUE, filter.filter("1.2.3"))
        // 101 is above the maximum; the test requires only that it changes, not what it becomes.
        assertNotEquals("101", filter.filter("101"))
    }

    @Test
    fun bigDecimalFilterCapsAtTheMaximumWithinTheDecimalLimit() {
        // Builds a filter with auto-to-max turned on and feeds it 150, which is above every
        // maximum used below.
        fun capped(max: String, digits: Int) = BigDecimalFilter(object : IBigDecimalRange {
            override val minValue = BigDecimal.ZERO
            override val maxValue = BigDecimal(max)
            override val digitsAfterZero: Int? = digits
        }).apply { isAutoToMaxValue(true) }.filter("150")
        // With 0 decimals the cap becomes 99, not 99.5, so it fits the digit limit; with 2
        // decimals 99.99 already fits and is kept.
        assertEquals("99", capped("99.5", 0))
        assertEquals("99.99", capped("99.99", 2))
    }

    @Test
    fun tryCatchHandsExceptionToCatchBlock() {
        var caught: Exception? = null
        // The first lambda is the catch block and receives the exception thrown by the second.
        tryCatch({ caught = it }) { throw IllegalStateException("x") }
        assertTrue(caught is IllegalStateException)
    }

    @Test
    fun guideChainCoversTargetAndStepsThrough() {
        val (activity, target) = hostWithButton()
        val shown = ArrayList<Int>()
        val decor = activity.window.decorView as FrameLayout
        // The guide should add its mask as a child of the decor view, so the child count is
        // compared before and after.
        val before = decor.childCount
        // One step, aimed at the host's button.
        val guide = GuideChainBuilder().setGuideData(listOf(GuideData().apply { title = "T"; content = "C"; targetView = target }))
            .createView()
        guide.onViewStateChangedListener = object : com.youzan.wantui.guideview.view.GuideView.OnViewStateChangedListener {
            override fun onShown(position: Int) { shown.add(position) }
            override fun onDismiss(position: Int) {}
        }
        guide.show(activity)
        idle()
        assertTrue(decor.childCount > before)
        // onShown reported step 0 only.
        assertEquals(listOf(0), shown)
    }

    @Test
    fun dismissedGuideChainStopsAndTakesItsMask() {
        val (activity, target) = hostWithButton()
        val decor = activity.window.decorView as FrameLayout
        val before = decor.childCount
        val shown = ArrayList<Int>()
        // Two steps on the same target, titled T1 and T2.
        val guide = GuideChainBuilder().setGuideData((1..2).map { GuideData().apply { title = "T$it"; content = "C"; targetView = target } })
            .createView()
        guide.onViewStateChangedListener = object : com.youzan.wantui.guideview.view.GuideView.OnViewStateChangedListener {
            override fun onShown(position: Int) { shown.add(position) }
            override fun onDismiss(position: Int) {}
        }
        guide.show(activity)
        idleSeconds(2)
        // The first dismiss must end the whole chain: step 1 is never shown, and the second
        // dismiss finds nothing left.
        guide.dismissChainView()
        idleSeconds(2)
        guide.dismissChainView()
        idleSeconds(2)
        assertEquals(listOf(0), shown)
        // The decor view is back to its starting child count, so the mask was removed.
        assertEquals(before, decor.childCount)
    }
}
