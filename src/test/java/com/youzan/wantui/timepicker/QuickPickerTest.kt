/*
 * Robolectric tests for the quick time picker's shown forms: the bottom dialog fragment, and the
 * three YzQuickTimePicker launchers (action sheet, mock dialog and bubble dialog). Every test uses
 * a year-month config over 2021 and confirms without moving a wheel, so the tests expect the month
 * the picker starts on, January 2021. The private Recorder keeps every SelectDateTimeResult handed
 * to its listener, so one test can count confirms across all three launchers.
 */
package com.youzan.wantui.timepicker

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.wheelview.widget.DateTimePickerDialogFragment
import com.youzan.wantui.timepicker.wheelview.widget.YzQuickTimePicker
import com.youzan.wantui.timepicker.wheelview.widget.entity.OnQuickPickerSelectedListener
import com.youzan.wantui.timepicker.wheelview.widget.entity.SelectDateTimeResult
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class QuickPickerTest {

    private fun config() = PickerConfig.Builder()
        .setStartDate(GregorianCalendar(2021, 0, 1).time).setEndDate(GregorianCalendar(2021, 11, 31).time)
        .setPickType(PickerTypeEnum.SELECT_TYPE_YEAR_MONTH).build()

    private class Recorder : OnQuickPickerSelectedListener {
        val results = ArrayList<SelectDateTimeResult>()
        override fun OnQuickPickerSelected(selectDateTimeResult: SelectDateTimeResult) { results.add(selectDateTimeResult) }
        override fun onCancel() {}
    }

    @Test
    fun bottomDialogToastsTheDescriptionOnConfirm() {
        val activity = hostActivity()
        // showBottomButtons must be set for the layout to carry btn_ensure, which the test clicks.
        DateTimePickerDialogFragment.newInstance(config().apply { showBottomButtons = true }).show(activity.supportFragmentManager, "p")
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("p") as DialogFragment
        fragment.requireView().findViewById<TextView>(R.id.btn_ensure).performClick()
        idle()
        // With no listener passed, confirming shows the selection's description as a toast and
        // dismisses the fragment, leaving the manager empty.
        assertEquals("2021年1月", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun launchersHandTheSelectionToTheListener() {
        val activity = hostActivity()
        val anchor = Button(activity)
        // The anchor is placed in the content view so the bubble launcher further down has a view
        // to attach to.
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 200, 100) })
        val recorder = Recorder()
        YzQuickTimePicker.showTimePickerActionSheet(activity, config(), recorder)
        idle()
        // Each launcher has its own confirm view: rl_right for the action sheet, tv_complete for
        // the mock dialog and btn_ensure for the bubble; fragments.last() is the one just shown.
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.rl_right).performClick()
        YzQuickTimePicker.showTimePickerMockDialog(activity, config = config(), listener = recorder)
        idle()
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.tv_complete).performClick()
        YzQuickTimePicker.showTimePickerBubbleDialog(anchor, activity, config(), listener = recorder)
        idle()
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.btn_ensure).performClick()
        idle()
        // One result per confirm gives three in all; the first comes from the action sheet.
        assertEquals(3, recorder.results.size)
        assertEquals("2021年1月", recorder.results[0].getDescString())
    }
}
