/*
 * Shows a DateTimePickerView in a dialog pinned to the bottom of the screen, driven by a
 * PickerConfig. newInstance serializes an optional config into the arguments, and onCreate reads
 * it back, falling back to the shared PickerConfigCenter instance. onCreateView hands that config
 * to the inflated picker and wires its buttons. Confirm shows the selected result as a toast and
 * dismisses; onStart styles the window.
 */
package com.youzan.wantui.timepicker.wheelview.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.youzan.wantui.R
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter

class DateTimePickerDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(
            pickerConfig: PickerConfig?
        ) = DateTimePickerDialogFragment().apply {
            arguments = Bundle().apply {
                pickerConfig?.let {
                    // With a null config the bundle stays empty, so onCreate keeps the shared
                    // PickerConfigCenter instance.
                    putSerializable(PICKER_BUNDLE_CPONFIG_KEY, it)
                }
            }
        }
    }

    /**
     * This is the shared singleton by default, so filling in application in onCreate changes it
     * for every user of PickerConfigCenter.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            (getSerializable(PICKER_BUNDLE_CPONFIG_KEY) as? PickerConfig)?.apply {
                configCenter = this
            }
        }
        // getDescString needs the application, as YzQuickTimePicker fills it in.
        if (configCenter.application == null) {
            configCenter.application = requireContext().applicationContext
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = inflater.inflate(R.layout.yzwidget_dialogfragment_time_picker, null)
        val timePicker = v!!.findViewById<View>(R.id.date_time_picker) as DateTimePickerView
        // The config is assigned before updatePickerView so that the refresh works from this
        // fragment's config.
        timePicker.configCenter = configCenter
        timePicker.updatePickerView()
        timePicker.bottomBtnClickListener = object :
            DateTimePickerView.OnBottomBtnClickListener {
            override fun onCancelClick() {
                dismiss()
            }

            override fun onConfirmClick() {
                // The result is read from the config at click time, since the picker view was
                // given this same config object.
                val pickerResult = configCenter.selectedResult
                Toast.makeText(activity, pickerResult.getDescString(), Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        return v

    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so styling happens here. Reassigning
        // attributes makes the window apply the bottom gravity and full width. The transparent
        // background leaves only the layout's own drawing visible.
        dialog!!.window!!.run {
            val layoutParams = attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
