/*
 * Robolectric tests for dialogs shown through the fragment manager: the input-message dialog's
 * button row and its click listener, and the window widths of the quick time picker's bubble and
 * of an anchored BubbleAlert. The private buttons helper collects the TextView children of the
 * dialog's box_button row, and windowWidth reads the width from the newest fragment's dialog
 * window attributes. Each show is followed by idle(), so the fragment transaction has run before
 * the view is read.
 */
package com.youzan.wantui.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.youzan.wantui.R
import com.youzan.wantui.dialog.interfaces.OnYzDialogButtonClickListener
import com.youzan.wantui.dialog.utils.YzBaseDialog
import com.youzan.wantui.dialog.utils.YzInputDialogMessageDialog
import com.youzan.wantui.hostActivity
import com.youzan.wantui.hostWithButton
import com.youzan.wantui.idle
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.wheelview.widget.YzQuickTimePicker
import com.youzan.wantui.widget.BubbleAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YzDialogTest {

    private fun buttons(activity: FragmentActivity): List<TextView> {
        // single() throws unless exactly one fragment is attached, so this helper suits only tests
        // that show one dialog.
        val box = activity.supportFragmentManager.fragments.single().requireView().findViewById<LinearLayout>(R.id.box_button)
        // filterIsInstance drops any child of the row that is not a TextView, leaving only the
        // button labels.
        return (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<TextView>()
    }

    private fun windowWidth(activity: FragmentActivity) =
        (activity.supportFragmentManager.fragments.last() as DialogFragment).dialog!!.window!!.attributes.width

    @Test
    fun inputDialogShowKeepsTheDefaultOkButton() {
        val activity = hostActivity()
        YzInputDialogMessageDialog.show(activity, "Quick", "type here")
        idle()
        // With only a title and a message given, the row holds a single button with the library's
        // default label.
        assertEquals(listOf("确定"), buttons(activity).map { it.text.toString() })
    }

    @Test
    fun inputDialogShowCallsThePlainButtonListener() {
        val activity = hostActivity()
        val clicked = ArrayList<String>()
        val ok = object : OnYzDialogButtonClickListener {
            override fun onClick(baseDialog: YzBaseDialog?, v: View?): Boolean { clicked.add("ok"); return true }
        }
        // The long overload gets a button text and its listener; clicking the button labelled "OK"
        // must reach that listener exactly once.
        YzInputDialogMessageDialog.show(activity, "T", "M", "OK", ok, null, null, null, null, null)
        idle()
        buttons(activity).first { it.text == "OK" }.performClick()
        assertEquals(listOf("ok"), clicked)
    }

    @Test
    fun bubbleWindowsFitTheirContent() {
        val (activity, anchor) = hostWithButton()
        YzQuickTimePicker.showTimePickerBubbleDialog(anchor, activity, PickerConfig.Builder().build())
        idle()
        // The picker bubble must be at least 400 dp wide, converted to px by density; for example,
        // at density 2.0 that is 800 px.
        assertTrue(windowWidth(activity) >= 400 * activity.resources.displayMetrics.density)
        BubbleAlert.new_().content("Delete it?").primaryBtnText("Delete").setAnchor(anchor).show(activity.supportFragmentManager, "a")
        idle()
        // The alert's bound is in raw pixels: 800 px whatever the density.
        assertTrue(windowWidth(activity) >= 800)
    }
}
