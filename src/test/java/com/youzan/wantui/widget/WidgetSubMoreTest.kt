/*
 * Robolectric tests for text inputs, number boxes, keyboards, modal sheets, the picker modal,
 * overlays and the dialog wrapper activity. Most checks build a widget in a host activity, act
 * through clicks on child ids or through setters, and read back text or a captured callback value.
 * Dialog fragments are shown under a tag and idle() is called; their view is then fetched by that
 * tag or through requireView(). One test shows the same dialog twice to check that a reused
 * content view is re-parented. The last test starts the wrapper activity from the intent the host
 * recorded and checks where its popup is laid out.
 */
package com.youzan.wantui.widget

import android.content.Intent
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.layOut
import com.youzan.wantui.row
import com.youzan.wantui.showPickerModal
import com.youzan.wantui.widget.input.KeyEventInterceptorEditText
import com.youzan.wantui.widget.input.MultiLineWithNumberEditText
import com.youzan.wantui.widget.input.TitleEditText
import com.youzan.wantui.widget.input.ZanEditText
import com.youzan.wantui.widget.inputview.YZWidgetInputNumberNormalView
import com.youzan.wantui.widget.keyboard.KeyboardHelper
import com.youzan.wantui.widget.keyboard.KeyboardInput
import com.youzan.wantui.widget.keyboard.KeyboardInputListener
import com.youzan.wantui.widget.keyboard.KeyboardListener
import com.youzan.wantui.widget.keyboard.KeyboardVerificationCodeView
import com.youzan.wantui.widget.keyboard.KeyboardView
import com.youzan.wantui.widget.keyboard.WeightKeyboardInputListener
import com.youzan.wantui.widget.keyboard.WeightKeyboardView
import com.youzan.wantui.widget.mockDialog.MockDialog
import com.youzan.wantui.widget.mockDialog.MockDialogWrapperActivity
import com.youzan.wantui.widget.modal.DataModalPicker
import com.youzan.wantui.widget.modal.InputModalSheet
import com.youzan.wantui.widget.modal.NavModal
import com.youzan.wantui.widget.navigation.YZWidgetCompatToolBar
import com.youzan.wantui.widget.picker.BasePickData
import com.youzan.wantui.widget.picker.PickerBottomModal
import com.youzan.wantui.widget.picker.PickerMode
import com.youzan.wantui.widget.picker.PickerPageLoadListener
import com.youzan.wantui.widget.progress.LoadingView
import com.youzan.wantui.widget.progress.ProgressDialogHandler
import com.youzan.wantui.widget.stepper.YZWidgetStepperSquareDarkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WidgetSubMoreTest {

    @Test
    fun textInputsCountTitleAndIntercept() {
        val activity = hostActivity()
        val multi = MultiLineWithNumberEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_max, "5").build())
        multi.setText("abc")
        // A max of 5 and three typed characters give the counter 3/5.
        assertEquals("3/5", multi.findViewById<TextView>(R.id.number_text_view).text.toString())
        val red = MultiLineWithNumberEditText(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ff0000").build())
        // A textColor attribute on the wrapper must reach the inner editText: #ff0000 must come
        // out as the int 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), red.editText.currentTextColor)

        val titled = TitleEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.yzwidget_title, "Name").build())
        titled.setText("Bob")
        // getTitle() returns the title TextView, while getText() returns the entered string.
        assertEquals("Name", titled.getTitle().text.toString())
        assertEquals("Bob", titled.getText())

        val plain = ZanEditText(activity)
        plain.showRightText("Get code")
        // showRightText must add exactly one child to right_view_container.
        assertEquals(1, plain.findViewById<FrameLayout>(R.id.right_view_container).childCount)

        val intercept = KeyEventInterceptorEditText(activity)
        intercept.dispatchKeyEventListener = object : KeyEventInterceptorEditText.DispatchKeyEventListener {
            override fun onDispatchKeyEventPreIme(event: KeyEvent, textView: TextView): Boolean = true
        }
        intercept.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        // The listener returns true and so consumes the key; after KEYCODE_A is dispatched the
        // field must stay empty.
        assertEquals("", intercept.text.toString())
    }

    @Test
    fun numberBoxAndStepperKeepTheirRange() {
        val activity = hostActivity()
        val box = YZWidgetInputNumberNormalView(activity)
        activity.setContentView(box)
        box.findViewById<EditText>(R.id.tv_amount).setText("12.3456")
        idle()
        // Input with four decimals is cut to three: 12.3456 becomes 12.345, not the rounded
        // 12.346.
        assertEquals("12.345", box.currentValue)

        val stepper = YZWidgetStepperSquareDarkView(activity)
        activity.setContentView(stepper)
        stepper.findViewById<View>(R.id.btn_add).performClick()
        stepper.findViewById<View>(R.id.btn_add).performClick()
        stepper.findViewById<View>(R.id.btn_minus).performClick()
        assertEquals("1", stepper.currentValue)
    }

    @Test
    fun numberBoxShowsAWholeValueWithoutExponent() {
        val activity = hostActivity()
        val box = YZWidgetInputNumberNormalView(activity)
        activity.setContentView(box)
        // 1E+3 is a BigDecimal in exponent form, and the box must show it as the plain digits
        // 1000.
        box.setWeightValue(BigDecimal("1E+3"))
        assertEquals("1000", box.currentValue)
    }

    @Test
    fun keyboardsBuildValues() {
        val activity = hostActivity()
        val keyboard = KeyboardView(activity)
        var submitted: String? = null
        keyboard.setInputListener(object : KeyboardInputListener {
            override fun onSubmit(value: String) { submitted = value }
            // Returning true accepts each change, so keys 1 and 2 build 12 and confirm submits it.
            override fun onValueChange(before: String, after: String): Boolean = true
        })
        keyboard.findViewById<View>(R.id.tvKey1).performClick()
        keyboard.findViewById<View>(R.id.tvKey2).performClick()
        keyboard.findViewById<View>(R.id.tvKeyConfirm).performClick()
        assertEquals("12", submitted)

        val input = KeyboardInput(activity)
        input.setKeyboardListener(object : KeyboardInputListener {
            override fun onSubmit(value: String) {}
            override fun onValueChange(before: String, after: String): Boolean = true
        })
        input.findViewById<View>(R.id.tvKey7).performClick()
        assertEquals("7", input.findViewById<TextView>(R.id.text_input).text.toString())

        val weight = WeightKeyboardView(activity)
        var weightValue = ""
        weight.setInputListener(object : WeightKeyboardInputListener {
            override fun onValueChange(before: String, after: String): Boolean { weightValue = after; return true }
            override fun onSubmit(value: String) {}
        })
        // Weight mode is set before typing: 3, point, 5 yields 3.5, clear yields an empty value,
        // and weight_normal must be hidden in this mode.
        weight.setKeyboardMode(WeightKeyboardView.KEYBOARD_MODE_WEIGHT)
        weight.findViewById<View>(R.id.tvKey3).performClick()
        weight.findViewById<View>(R.id.tvPoint).performClick()
        weight.findViewById<View>(R.id.tvKey5).performClick()
        assertEquals("3.5", weightValue)
        weight.findViewById<View>(R.id.tvKeyClear).performClick()
        assertEquals("", weightValue)
        assertEquals(View.GONE, weight.findViewById<View>(R.id.weight_normal).visibility)

        val code = KeyboardVerificationCodeView(activity)
        var codeValue = ""
        code.inputListener = KeyboardHelper.getKeyboardValueDispose(object : KeyboardListener {
            override fun onValueChange(value: String) { codeValue = value }
        }, "[0-9]{0,2}")
        listOf(R.id.tvKey4, R.id.tvKey2, R.id.tvKey9).forEach { code.findViewById<View>(it).performClick() }
        assertEquals("42", codeValue)
    }

    @Test
    fun modalSheetsReportTheirResult() {
        val activity = hostActivity()
        var chosen: String? = null
        DataModalPicker.newInstance().setTitle("Pick").setData(listOf(DataModalPicker.PickerItem("A"), DataModalPicker.PickerItem("B")))
            .setPickerListener(object : DataModalPicker.PickerClickListener {
                override fun onClickOk(dialog: DialogFragment, checkedData: String?, list: List<DataModalPicker.PickerItem>) { chosen = checkedData }
                override fun onItemClick(dialog: DialogFragment, pos: Int) {}
                override fun onClickCancel(dialog: DialogFragment) {}
            }).show(activity.supportFragmentManager, "data")
        idle()
        val data = activity.supportFragmentManager.findFragmentByTag("data")!!.requireView()
        // Row 1 is B, and btn_next must hand the checked item's text to onClickOk.
        data.findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        data.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("B", chosen)

        var text: String? = null
        InputModalSheet.newInstance().setTitle("Note").setDefaultInput("hi").setListener(object : InputModalSheet.ModalClickListener {
            override fun onClickCancel(dialog: DialogFragment, content: String?) {}
            override fun onClickOk(dialog: DialogFragment, content: String?) { text = content }
        }).show(activity.supportFragmentManager, "input")
        idle()
        // With no typing, tv_complete must hand back the default input hi.
        activity.supportFragmentManager.findFragmentByTag("input")!!.requireView().findViewById<View>(R.id.tv_complete).performClick()
        assertEquals("hi", text)

        val nav = NavModal.newInstance()
        // Each push is followed by idle() so the modal's view exists. The title must show the top
        // page, and pop() must return it to One.
        nav.push(TextView(activity), "One", activity.supportFragmentManager)
        idle()
        nav.push(TextView(activity), "Two", activity.supportFragmentManager)
        idle()
        assertEquals("Two", nav.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        nav.pop()
        assertEquals("One", nav.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun pickerModalPagesAndConfirmsSelection() {
        val activity = hostActivity()
        var confirmed: List<BasePickData>? = null
        val root = showPickerModal(activity, PickerBottomModal.newInstance().setTitle("Pick").setMode(PickerMode.SINGLE),
            object : PickerPageLoadListener {
                override fun onLoadMore(page: Int, pageSize: Int) = mutableListOf(BasePickData("C"))
                override fun onRefresh() = mutableListOf(BasePickData("A"), BasePickData("B"))
            }) { confirmed = it }
        val list = root.findViewById<RecyclerView>(R.id.pickerView)
        // The first list must come from onRefresh (A, B), so the adapter holds 2 and load-more's C
        // is not shown; in SINGLE mode the click on B is the only confirmed pick.
        assertEquals(2, list.adapter!!.itemCount)
        list.row(1).performClick()
        root.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(listOf("B"), confirmed!!.map { it.title })
    }

    @Test
    fun mockDialogToolbarAndOverlays() {
        val activity = hostActivity()
        var right = false
        MockDialog.newInstance().setTitle("T").setAddView(TextView(activity)).setListener(object : MockDialog.ActionBarClickListener {
            override fun onClickLeft(dialog: DialogFragment) {}
            override fun onClickRight(dialog: DialogFragment) { right = true }
        }).show(activity.supportFragmentManager, "mock")
        idle()
        // tv_complete is the right toolbar action and must call onClickRight.
        activity.supportFragmentManager.findFragmentByTag("mock")!!.requireView().findViewById<View>(R.id.tv_complete).performClick()
        assertTrue(right)

        val toolbar = YZWidgetCompatToolBar(activity)
        toolbar.title = "Centre"
        // The title set on the toolbar must appear in its toolbar_title TextView.
        assertEquals("Centre", toolbar.findViewById<TextView>(R.id.toolbar_title).text.toString())

        activity.setContentView(FrameLayout(activity))
        val decor = activity.window.decorView as FrameLayout
        // The decor child count is taken after setContentView, so the only change is the loading
        // overlay: one more child while it shows, and the same count again after dismiss().
        val count = decor.childCount
        val loading = LoadingView.Builder(activity).loadingText("Wait").show(Rect(0, 0, 100, 100))
        assertEquals(count + 1, decor.childCount)
        loading.dismiss()
        idle()
        assertEquals(count, decor.childCount)

        val progress = ProgressDialogHandler(activity)
        progress.show("Saving")
        idle()
        // ShadowDialog.getLatestDialog() gives the dialog the handler showed, which must be
        // showing and then closed after dismiss().
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        progress.dismiss()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mockDialogShowsItsViewAgainAfterADismiss() {
        val activity = hostActivity()
        val content = TextView(activity)
        val dialog = MockDialog.newInstance().setAddView(content)
        // The same instance and content view are shown, dismissed and shown again; since a View
        // has only one parent, content must be moved into the new ll_container.
        dialog.show(activity.supportFragmentManager, "mock")
        idle()
        dialog.dismiss()
        idle()
        dialog.show(activity.supportFragmentManager, "mock")
        idle()
        assertEquals(dialog.requireView().findViewById<View>(R.id.ll_container), content.parent)
    }

    /**
     * A public nested Fragment class with a no-argument constructor, which the fragment manager
     * needs in order to create it from its class.
     */
    class Page : Fragment()

    @Test
    fun wrapperActivityHostsTheNamedFragment() {
        val activity = hostActivity()
        MockDialogWrapperActivity.startFragment(activity, Page::class.java)
        /**
         * Robolectric records the started activity instead of launching it, and the recorded
         * intent is used to build the wrapper activity.
         */
        val intent: Intent = shadowOf(activity).nextStartedActivity
        val wrapper = Robolectric.buildActivity(MockDialogWrapperActivity::class.java, intent).setup().get()
        /**
         * The named fragment class must be among the wrapper's fragments.
         */
        assertTrue(wrapper.supportFragmentManager.fragments.any { it is Page })
        val root = wrapper.findViewById<MockDialogLayout>(R.id.mock_dialog_activity_root)
        /**
         * The root is laid out at 1000 by 2000, so its centre is at 500, 1000.
         */
        root.layOut(1000, 2000)
        // The popup sits in the middle.
        val popup = wrapper.findViewById<View>(R.id.fragment_container_patent)
        /**
         * The popup's centre must lie within 1 pixel of the root's centre on both axes.
         */
        assertEquals(500f, (popup.left + popup.right) / 2f, 1f)
        assertEquals(1000f, (popup.top + popup.bottom) / 2f, 1f)
    }
}
