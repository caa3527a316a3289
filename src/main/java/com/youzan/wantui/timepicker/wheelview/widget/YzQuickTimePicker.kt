/*
 * Static helpers that wrap a DateTimePickerView in an action sheet, a bubble dialog anchored to a
 * view, or a mock dialog. Each helper fills config.application from the activity when it is null
 * and builds the picker from that config. Cancel calls listener.onCancel, and confirm passes
 * config.selectedResult, both followed by dismiss. The caller's config object is changed in place:
 * its application, and showBottomButtons in the bubble case.
 */
package com.youzan.wantui.timepicker.wheelview.widget

import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.youzan.wantui.R
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.wheelview.widget.entity.OnQuickPickerSelectedListener
import com.youzan.wantui.util.DensityUtil
import com.youzan.wantui.widget.CommonActionSheet
import com.youzan.wantui.widget.CommonBubbleDialog
import com.youzan.wantui.widget.mockDialog.MockDialog

/*
 自定义时间选择器快捷调用(actionsheet, bubbledialog,mockdialog)
 */
class YzQuickTimePicker {
    companion object {
        /**
         * Delegates to the four-argument overload with the title divider shown.
         */
        fun showTimePickerActionSheet(
            activity: FragmentActivity,
            config: PickerConfig,
            listener: OnQuickPickerSelectedListener? = null
        ) {
            showTimePickerActionSheet(activity, config, true, listener)
        }

        /**
         * orientation is passed straight to setOrientation on the bubble dialog. Because the
         * bubble has no action bar, the picker's own bottom buttons carry cancel and confirm.
         */
        fun showTimePickerBubbleDialog(
            anchorView: View,
            activity: FragmentActivity,
            config: PickerConfig,
            orientation: Int = 1,
            listener: OnQuickPickerSelectedListener? = null
        ) {
            val bubbleDialog = CommonBubbleDialog.newInstance()
            val bubbleDialogView = LinearLayout(activity).apply {
                this.orientation = LinearLayout.VERTICAL
                // The content is 400 dp wide, converted to pixels with DensityUtil.dip2px, and as
                // tall as its contents.
                layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.dip2px(activity, 400.0),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val divideLine =
                View(activity).apply { setBackgroundColor(ContextCompat.getColor(activity, R.color.yzwidget_base_n4)) }
            // Turns on the picker's own buttons, because the bubble offers no other way to confirm
            // or cancel.
            config.showBottomButtons = true
            if (config.application == null) {
                config.application = activity.application
            }
            val pickerView = DateTimePickerView(
                activity,
                pickerConfig = config
            ).apply {
                bottomBtnClickListener = object : DateTimePickerView.OnBottomBtnClickListener {
                    override fun onCancelClick() {
                        listener?.onCancel()
                        bubbleDialog.dismiss()
                    }

                    override fun onConfirmClick() {
                        // The selection is read from the config that the picker shares, at the
                        // moment of the click.
                        listener?.OnQuickPickerSelected(config.selectedResult)
                        bubbleDialog.dismiss()
                    }
                }
            }
            bubbleDialogView.apply {
                addView(pickerView)
            }

            // Sets orientation, content, anchor and a white-named bubble color, then shows the
            // dialog with tag "sd".
            bubbleDialog.setOrientation(orientation).addView(bubbleDialogView)
                .setAnchor(anchorView)
                .setBubbleColor(ContextCompat.getColor(anchorView.context, R.color.yzwidget_base_w))
                .show(activity.supportFragmentManager, "sd")
        }

        /**
         * popupType is passed to setBigMode. showBottomButtons is left as the caller set it, and
         * the dialog's left and right actions act as cancel and confirm.
         */
        fun showTimePickerMockDialog(
            activity: FragmentActivity,
            popupType: Int = 2,
            config: PickerConfig,
            listener: OnQuickPickerSelectedListener? = null
        ) {
            if (config.application == null) {
                config.application = activity.application
            }
            val pickerView = DateTimePickerView(
                activity,
                pickerConfig = config
            )
            MockDialog.newInstance().setAddView(pickerView)
                .setLeftLabel(activity.getString(R.string.yzwidget_cancel))
                .setRightLabel(activity.getString(R.string.yzwidget_confirm))
                .setTitle("选择时间")
                .setBigMode(popupType)
                .setListener(object : MockDialog.ActionBarClickListener {
                    override fun onClickLeft(dialog: DialogFragment) {
                        listener?.onCancel()
                        dialog.dismiss()
                    }

                    override fun onClickRight(dialog: DialogFragment) {
                        listener?.OnQuickPickerSelected(config.selectedResult)
                        dialog.dismiss()
                    }
                })
                .show(activity.supportFragmentManager, "javaClass")
        }

        /**
         * showTitleDivider is forwarded to the action sheet. Its left and right labels map to
         * cancel and confirm, each of which dismisses the sheet.
         */
        fun showTimePickerActionSheet(
            activity: FragmentActivity,
            config: PickerConfig,
            showTitleDivider: Boolean,
            listener: OnQuickPickerSelectedListener? = null
        ) {
            if (config.application == null) {
                config.application = activity.application
            }
            val pickerView = DateTimePickerView(
                activity,
                pickerConfig = config
            )
            // The sheet is shown with an empty tag through the activity's support fragment
            // manager.
            CommonActionSheet.newInstance()
                .setTitle(activity.getString(R.string.yzwidget_date_picker_select_time))
                .setLeftLabel(activity.getString(R.string.yzwidget_cancel))
                .setRightLabel(activity.getString(R.string.yzwidget_confirm))
                .setAddView(pickerView)
                .showTitleDivider(showTitleDivider)
                .setListener(object : CommonActionSheet.ActionBarClickListener {
                    override fun onClickLeft(dialog: DialogFragment) {
                        listener?.onCancel()
                        dialog.dismiss()
                    }

                    override fun onClickRight(dialog: DialogFragment) {
                        listener?.OnQuickPickerSelected(config.selectedResult)
                        dialog.dismiss()
                    }
                })
                .show(activity.supportFragmentManager, "")
        }
    }
}
