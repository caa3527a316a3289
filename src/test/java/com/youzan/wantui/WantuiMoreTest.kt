/*
 * Robolectric tests that drive several library pieces inside a resumed AppCompat host built by the
 * shared test helpers: the step guide's shown callback and its mask removal, the keyboard helper
 * on an EditText, a loading button's state-list background, and the component loader's
 * vector-drawable switch. Each test builds its own host, works the component, and then drains the
 * paused main looper with idle() before it asserts, so that anything the component posted has
 * already run.
 */
package com.youzan.wantui

import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.builder.GuideStepBuilder
import com.youzan.wantui.guideview.view.GuideView
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import com.youzan.wantui.bean.LoadingButtonStyle
import com.youzan.wantui.shape.RadiusBorderShape
import com.youzan.wantui.widget.LoadingButton
import com.youzan.wantui.util.KeyboardUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WantuiMoreTest {

    @Test
    fun guideStepShowsOneStepAtATime() {
        // hostWithButton gives a laid-out 200 x 100 px button, so the guide has a measured target
        // to point at.
        val (activity, target) = hostWithButton()
        val shown = ArrayList<Int>()
        val guide = GuideStepBuilder().createStepView()
        guide.onViewStateChangedListener = object : GuideView.OnViewStateChangedListener {
            override fun onShown(position: Int) { shown.add(position) }
            override fun onDismiss(position: Int) {}
        }
        // hasNextStep = true marks this as a step that is not the last; only position 0 may be
        // reported as shown.
        guide.stepShow(activity, GuideData().apply { title = "T"; content = "C"; targetView = target; hasNextStep = true })
        idle()
        assertEquals(listOf(0), shown)
    }

    @Test
    fun shownOnceGuideStepsRemoveTheMaskAtTheLastStep() {
        val activity = hostActivity()
        val decor = activity.window.decorView as FrameLayout
        val before = decor.childCount
        // Two steps on one guide, the first with hasNextStep true and the second false. After the
        // last one, the decor's child count must equal its starting value, so no mask view may
        // stay attached.
        val guide = GuideStepBuilder().setDefaultShowStyle("steps").createStepView()
        guide.stepShow(activity, GuideData().apply { hasNextStep = true })
        guide.stepShow(activity, GuideData().apply { hasNextStep = false })
        idle()
        assertEquals(before, decor.childCount)
    }

    @Test
    fun keyboardUtilStopsSoftInputOnFocus() {
        val edit = EditText(hostActivity())
        KeyboardUtil.hideSoftInputOnFocus(edit)
        assertFalse(edit.showSoftInputOnFocus)
    }

    @Test
    fun loadingButtonStyleBuildsRoundedStateShapes() {
        val button = LoadingButton(hostActivity())
        button.setCustomStyle(LoadingButtonStyle(R.color.yzwidget_base_dsb4, R.color.yzwidget_base_n8, R.color.yzwidget_base_n5,
            R.color.yzwidget_base_w, isFill = true))
        // While the button is enabled, the state list's current drawable is the normal shape: the
        // first color argument as its fill, with a stroke width of 1.
        val normal = (button.background as StateListDrawable).current as ShapeDrawable
        val shape = normal.shape as RadiusBorderShape
        assertEquals(hostActivity().getColor(R.color.yzwidget_base_dsb4), shape.backgroundColor)
        assertEquals(1f, shape.strokeWidth)
        // Disabling the button changes the drawable state, so current switches to the shape filled
        // with the third color argument, n5.
        button.isEnabled = false
        assertEquals(hostActivity().getColor(R.color.yzwidget_base_n5),
            (((button.background as StateListDrawable).current as ShapeDrawable).shape as RadiusBorderShape).backgroundColor)
    }

    @Test
    fun componentLoaderSwitchesVectorDrawablesOn() {
        // The flag is switched off first, so the assertion can pass only if ComponentLoader.load,
        // or creating the activity after it, switches it back on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(false)
        ComponentLoader.load(RuntimeEnvironment.getApplication())
        hostActivity()
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled())
    }
}
