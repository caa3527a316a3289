/*
 * Robolectric tests for assorted helpers: month bounds in PickerConfig results, guides that end
 * without a target view, the icon JSON asset reader, and FloatInputFilter. The filter tests enter
 * text with EditText.append, so each piece passes through the filter the way typed text does.
 */
package com.youzan.wantui.util

import android.widget.EditText
import android.widget.FrameLayout
import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.builder.GuideChainBuilder
import com.youzan.wantui.guideview.builder.GuideStepBuilder
import com.youzan.wantui.hostActivity
import com.youzan.wantui.iconfont.IconJsonUtils
import com.youzan.wantui.idle
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import com.youzan.wantui.util.inputfilter.FloatInputFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class WantuiUtilTest {

    @Test
    fun monthBoundsHaveNoMilliseconds() {
        val config = PickerConfig.Builder().setPickType(PickerTypeEnum.SELECT_TYPE_YEAR_MONTH)
            .setStartDate(GregorianCalendar(2021, 2, 1).time).setEndDate(GregorianCalendar(2021, 11, 31).time).build()
        val result = config.selectedResult
        assertEquals(GregorianCalendar(2021, 2, 1).time, result.startTime)
        // The end must be exactly the last second of March 31; Date equality would fail if any
        // milliseconds were left over.
        assertEquals(GregorianCalendar(2021, 2, 31, 23, 59, 59).time, result.endTime)
    }

    @Test
    fun guideItemWithoutTargetIsSkippedAndTheMaskRemoved() {
        val activity = hostActivity()
        val decor = activity.window.decorView as FrameLayout
        val before = decor.childCount
        // A chain with one GuideData that has no target, then a final step with hasNextStep false.
        // After idle the decor must be back to its starting child count, so neither one may leave
        // a view behind.
        GuideChainBuilder().setGuideData(listOf(GuideData())).createView().show(activity)
        GuideStepBuilder().createStepView().stepShow(activity, GuideData().apply { hasNextStep = false })
        idle()
        assertEquals(before, decor.childCount)
    }

    @Test
    fun iconJsonReadsTheShippedAsset() {
        // Reads the asset from the application context; only checks that the converted output is
        // not empty.
        assertTrue(IconJsonUtils.convertJsonToXml(RuntimeEnvironment.getApplication()).isNotEmpty())
    }

    @Test
    fun floatFilterRefusesASecondLeadingZero() {
        val edit = EditText(hostActivity())
        edit.filters = arrayOf(FloatInputFilter())
        edit.append("0")
        // The second "0" would make a second leading zero, so the filter drops it and the text
        // stays "0".
        edit.append("0")
        assertEquals("0", edit.text.toString())
    }

    @Test
    fun floatFilterRefusesAFractionAboveTheMaximum() {
        val edit = EditText(hostActivity())
        // Built with 100.0 and two nulls; appending "100.4" goes above that maximum, so the whole
        // piece is refused and the text stays empty.
        edit.filters = arrayOf(FloatInputFilter(100.0, null, null))
        edit.append("100.4")
        assertEquals("", edit.text.toString())
    }
}
