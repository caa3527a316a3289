/*
 * Offers three one-call ways to build and show a YzMessageDialog from a FragmentActivity. Each one
 * pushes its arguments through the builder chain and calls show() at once. showCommonDialog passes
 * the caller's button list and listener straight through. showInputDialog and showMsgDialog build
 * a fixed button list themselves and tag each button with a DialogConstant sign. They then install
 * one OnYzDialogBtnClickListener that routes each click by that sign to the caller's narrower
 * listener. No state is kept between calls, and each call makes a new dialog.
 */
package com.youzan.wantui.widget

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.youzan.wantui.dialog.constants.DialogConstant
import com.youzan.wantui.dialog.entity.DialogBtnInfo
import com.youzan.wantui.dialog.enums.DialogBtnType
import com.youzan.wantui.dialog.interfaces.OnYzDialogBtnClickListener
import com.youzan.wantui.dialog.interfaces.OnYzDialogButtonClickListener
import com.youzan.wantui.dialog.interfaces.OnYzInputDialogButtonClickListener
import com.youzan.wantui.dialog.utils.YzBaseDialog
import com.youzan.wantui.dialog.utils.YzDialogInputInfo
import com.youzan.wantui.dialog.utils.YzMessageDialog
import kotlin.annotation.AnnotationRetention

class YzDialog {

    /**
     * Kept only in source, so it leaves no trace in bytecode; it just marks the Int orientation
     * parameters below, and nothing here checks their values.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class OrientationMode

    companion object {

        /**
         * Forwards every argument unchanged except hintText, where null becomes an empty string;
         * buttons default to an empty list, and clicks reach clickListener with whatever sign each
         * DialogBtnInfo carries.
         */
        fun showCommonDialog (
                context: FragmentActivity,
                title: String? = null,
                message: String? = null,
                buttons: List<DialogBtnInfo> = ArrayList(),
                bannerImg: Drawable? = null,
                @OrientationMode buttonOrientation: Int = 0,
                gravity: Int = Gravity.CENTER,
                maxLines: Int = Int.MAX_VALUE,
                hintText : String? = null,
                dialogInputInfo: YzDialogInputInfo? = null,
                clickListener: OnYzDialogBtnClickListener? = null,
                isInput : Boolean = false,
                cancelable: Boolean = true
        ) {
            val dialog = YzMessageDialog
                    .build(context)
                    .setTitle(title)
                    .setMessage(message)
                    .addButtons(buttons)
                    .setCommonBtnClickListener(clickListener)
                    .isInputDialog(isInput)
                    .setHintText(hintText ?: "")
                    .setInputInfo(dialogInputInfo)
                    .setBannerImage(bannerImg)
                    .setButtonOrientation(buttonOrientation)
                    .setMessageGravity(gravity)
                    .setMessageMaxLines(maxLines)
                    .setCancelable(cancelable)
            dialog.show()
        }

        /**
         * Always builds exactly two buttons, OK first as MAJOR and cancel second as MINOR, and
         * always marks the dialog as an input dialog.
         */
        fun showInputDialog (
                context: FragmentActivity,
                title: String? = null,
                message: String? = null,
                okButton: String,
                cancelButton: String? = null,
                hintText : String? = null,
                dialogInputInfo: YzDialogInputInfo? = null,
                clickListener: OnYzInputDialogButtonClickListener? = null,
                cancelable: Boolean = true
        ) {
            val buttons = ArrayList<DialogBtnInfo>()
            buttons.add(DialogBtnInfo(okButton, DialogBtnType.MAJOR, null, DialogConstant.BTN_OK))
            // A null cancelButton still adds this button, with empty text; how empty text is shown
            // is left to YzMessageDialog.
            buttons.add(
                    DialogBtnInfo(cancelButton ?: "", DialogBtnType.MINOR, null, DialogConstant.BTN_CANCEL))
            val dialog = YzMessageDialog
                    .build(context)
                    .setTitle(title)
                    .setMessage(message)
                    .addButtons(buttons)
                    .setCommonBtnClickListener(object : OnYzDialogBtnClickListener {
                        override fun onClick(clickSign: String, yzBaseDialog: YzBaseDialog?,
                            v: View?, inputStr: String?): Boolean {
                            // OK forwards the typed text to clickListener and does not dismiss
                            // here, so closing after OK is up to that listener; cancel dismisses
                            // directly and never reaches clickListener.
                            if (clickSign == DialogConstant.BTN_OK) {
                                clickListener?.onClick(yzBaseDialog, v, inputStr)
                            } else if (clickSign == DialogConstant.BTN_CANCEL) {
                                yzBaseDialog?.doDismiss()
                            }
                            // The same false is returned on every path, so the caller's listener
                            // has no say in this return value.
                            return false
                        }
                    })
                    .isInputDialog(true)
                    .setHintText(hintText ?: "")
                    .setInputInfo(dialogInputInfo)
                    .setCancelable(cancelable)
            dialog.show()
        }

        @JvmOverloads
        fun showMsgDialog (
                context: FragmentActivity,
                title: String? = null,
                message: String? = null,
                okButton: String? = null,
                onOkButtonClickListener: OnYzDialogButtonClickListener? = null,
                cancelButton: String? = null,
                onCancelButtonClickListener: OnYzDialogButtonClickListener? = null,
                otherButton: String? = null,
                onOtherButtonClickListener: OnYzDialogButtonClickListener? = null,
                bannerImg: Drawable? = null,
                @OrientationMode buttonOrientation: Int = 0,
                gravity: Int = Gravity.CENTER,
                maxLines: Int = Int.MAX_VALUE,
                cancelable: Boolean = true
        ) {
            // All three buttons are added even when their text is null, in the order OK, other,
            // cancel, each with the sign the listener below switches on.
            val buttons = ArrayList<DialogBtnInfo>()
            buttons.add(DialogBtnInfo(okButton ?: "", DialogBtnType.MAJOR, null, DialogConstant.BTN_OK))

            buttons.add(DialogBtnInfo(otherButton ?: "", DialogBtnType.MINOR, null, DialogConstant.BTN_OTHER))

            buttons.add(DialogBtnInfo(cancelButton ?: "", DialogBtnType.MINOR, null, DialogConstant.BTN_CANCEL))
            val dialog = YzMessageDialog
                    .build(context)
                    .setTitle(title)
                    .setMessage(message)
                    .addButtons(buttons)
                    .setCommonBtnClickListener(object : OnYzDialogBtnClickListener {
                        override fun onClick(clickSign: String, yzBaseDialog: YzBaseDialog?,
                            v: View?, inputStr: String?): Boolean {
                            // Each sign maps to exactly one caller listener, and a null listener
                            // makes that click do nothing here; unlike showInputDialog, cancel is
                            // not dismissed here and only reaches onCancelButtonClickListener.
                            if (clickSign == DialogConstant.BTN_OK) {
                                onOkButtonClickListener?.onClick(yzBaseDialog, v)
                            } else if (clickSign == DialogConstant.BTN_CANCEL) {
                                onCancelButtonClickListener?.onClick(yzBaseDialog, v)
                            } else if (clickSign == DialogConstant.BTN_OTHER) {
                                onOtherButtonClickListener?.onClick(yzBaseDialog, v)
                            }
                            return false
                        }
                    })
                    .setBannerImage(bannerImg)
                    .setButtonOrientation(buttonOrientation)
                    .setMessageGravity(gravity)
                    .setMessageMaxLines(maxLines)
                    .setCancelable(cancelable)
            dialog.show()
        }
    }
}
