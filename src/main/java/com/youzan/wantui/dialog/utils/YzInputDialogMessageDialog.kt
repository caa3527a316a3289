/*
 * An input-style variant of YzMessageDialog whose companion factories create a dialog for a
 * FragmentActivity with the yzwidget_dialog layout and the input flag turned on. The factories
 * then fill in the title, message, button labels, banner and listeners, and show the dialog. The
 * resource-id overloads resolve strings with getString and the banner drawable with ContextCompat,
 * then pass everything to the two String-based show methods that do the work. The instance
 * overrides only forward to YzMessageDialog and return this as the subclass type. Every factory
 * runs inside a lock on the class object.
 */
package com.youzan.wantui.dialog.utils

import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.youzan.wantui.R
import com.youzan.wantui.dialog.interfaces.OnYzDialogButtonClickListener
import com.youzan.wantui.dialog.interfaces.OnYzDialogDismissListener
import com.youzan.wantui.dialog.interfaces.OnYzInputDialogButtonClickListener

/**
 * @Description 提示对话框
 */
class YzInputDialogMessageDialog : YzMessageDialog() {

    /**
     * Each override in this class only calls the YzMessageDialog version and returns this with the
     * narrower type. A chain such as build(ctx).setCancelable(false).setHintText("...") therefore
     * stays typed as YzInputDialogMessageDialog and can still reach the input-only setters.
     */
    override fun setOnDismissListener(onYzDialogDismissListener: OnYzDialogDismissListener): YzInputDialogMessageDialog {
        super.setOnDismissListener(onYzDialogDismissListener)
        return this
    }


    override fun setCancelable(enable: Boolean): YzInputDialogMessageDialog {
        super.setCancelable(enable)
        return this
    }

    /**
     * 输入弹窗独有：设置输入数据示意文案
     */
    override fun setHintText(hintText: String): YzInputDialogMessageDialog {
        super.setHintText(hintText)
        return this
    }

    /**
     * 输入弹窗独有：设置输入数据
     */
    override fun setInputText(inputText: String): YzInputDialogMessageDialog {
        super.setInputText(inputText)
        return this
    }

    /**
     * 输入弹窗独有：
     * 输入弹窗部分文本框等信息的定制。
     */
    override fun setInputInfo(yzDialogInputInfo: YzDialogInputInfo?): YzInputDialogMessageDialog {
        // A null info is passed to the superclass unchanged.
        super.setInputInfo(yzDialogInputInfo)
        return this
    }

    /**
     * 输入框中弹窗独有：确认按钮的文本信息
     */
    override fun setButtonPositiveTextInfo(buttonPositiveYzDialogTextInfo: YzDialogTextInfo): YzInputDialogMessageDialog {
        super.setButtonPositiveTextInfo(buttonPositiveYzDialogTextInfo)
        return this
    }

    /**
     * 设置ok 按钮的点击监听
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    override fun setOnOkButtonClickListener(onOkButtonClickListener: OnYzDialogButtonClickListener?): YzInputDialogMessageDialog {
        super.setOnOkButtonClickListener(onOkButtonClickListener)
        return this
    }

    /**
     * 设置cancel 按钮的点击监听
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    override fun setOnCancelButtonClickListener(onCancelButtonClickListener: OnYzDialogButtonClickListener?): YzInputDialogMessageDialog {
        super.setOnCancelButtonClickListener(onCancelButtonClickListener)
        return this
    }

    /**
     * 输入弹窗独有：设置输入数据示意文案
     */
    override fun setHintText(hintTextResId: Int): YzInputDialogMessageDialog {
        // This is the resource-id overload of setHintText; whether the argument is an Int or a
        // String decides which superclass method runs.
        super.setHintText(hintTextResId)
        return this
    }

    /**
     * 输入弹窗独有：设置输入数据
     */
    override fun setInputText(inputTextResId: Int): YzInputDialogMessageDialog {
        super.setInputText(inputTextResId)
        return this
    }

    /**
     * 设置ok 按钮的点击监听
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    override fun setOnOkButtonClickListener(onOkButtonClickListener: OnYzInputDialogButtonClickListener?): YzInputDialogMessageDialog {
        // This overload takes the input-dialog listener type. Both ok-listener overloads accept
        // null, so a bare null argument is ambiguous in Kotlin and needs a typed value.
        super.setOnOkButtonClickListener(onOkButtonClickListener)
        return this
    }

    /**
     * 设置cancel 按钮的点击监听
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    override fun setOnCancelButtonClickListener(onCancelButtonClickListener: OnYzInputDialogButtonClickListener): YzInputDialogMessageDialog {
        // Unlike the OnYzDialogButtonClickListener overload above, this overload requires a
        // non-null listener.
        super.setOnCancelButtonClickListener(onCancelButtonClickListener)
        return this
    }

    companion object {

        /**--------------------------- 静态工厂方法  创建Dialog ---------------------------**/
        fun build(context: FragmentActivity): YzInputDialogMessageDialog {
            // The activity is attached first, the dialog is then built with
            // R.layout.yzwidget_dialog, and only then is it marked as an input dialog. Every show
            // overload gets its instance from this factory.
            synchronized(YzInputDialogMessageDialog::class.java) {
                val dialog = YzInputDialogMessageDialog()
                dialog.setContext(context)
                dialog.build(dialog, R.layout.yzwidget_dialog)
                dialog.isInputDialog(true)
                return dialog
            }
        }


        /**--------------------------- 默认 Dialog ---------------------------**/
        fun show(context: FragmentActivity, title: String, message: String?): YzInputDialogMessageDialog {
            // The lock is on the class object and is reentrant. Nested calls into other show
            // overloads and build, which lock the same object, therefore do not block, while
            // factory calls from different threads run one at a time.
            synchronized(YzInputDialogMessageDialog::class.java) {
                return show(context, title, message, null, null, null)
            }
        }

        /**
         * The resource-id overloads resolve each string with context.getString, so every id passed
         * must name an existing string resource or getString throws.
         */
        fun show(context: FragmentActivity, titleResId: Int, messageResId: Int): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                return show(context, context.getString(titleResId),
                        context.getString(messageResId), null, null, null)
            }
        }

        /**
         * With only an ok label given, the cancel label and banner are passed on as null, and the
         * core show then turns the null cancel label into "".
         */
        fun show(context: FragmentActivity, title: String, message: String?,
                 okButton: String): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                return show(context, title, message, okButton, null, null)
            }
        }

        /**
         * This is the same as the overload above plus a banner drawable, which may be null.
         */
        fun show(context: FragmentActivity, title: String, message: String?,
                 okButton: String, bannerImg: Drawable?): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                return show(context, title, message, okButton, null, bannerImg)
            }
        }

        fun show(context: FragmentActivity, titleResId: Int, messageResId: Int,
                 okButtonResId: Int): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                return show(context, context.getString(titleResId),
                        context.getString(messageResId),
                        context.getString(okButtonResId), null, null)
            }
        }

        fun show(context: FragmentActivity, title: String?, message: String?, okButton: String?,
                 cancelButton: String?, bannerImg: Drawable?): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                // Supplies a null otherButton and hands off to the seven-argument core, which
                // turns that null into "".
                return show(context, title, message, okButton, cancelButton, null, bannerImg)
            }
        }

        fun show(context: FragmentActivity, titleResId: Int, messageResId: Int, okButtonResId: Int,
                 cancelButtonResId: Int, bannerImgResId: Int): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                // Only the banner id treats 0 as absent. For example, a bannerImgResId of 0 gives
                // a null drawable, but a 0 for any of the string ids still goes to getString.
                return show(context, context.getString(titleResId),
                        context.getString(messageResId),
                        context.getString(okButtonResId),
                        context.getString(cancelButtonResId),
                        if (bannerImgResId == 0) null else ContextCompat.getDrawable(context, bannerImgResId))
            }
        }

        fun show(
                context: FragmentActivity,
                title: String?,
                message: String?,
                okButton: String?,
                cancelButton: String?,
                otherButton: String?,
                bannerImg: Drawable?
        ): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                // apply runs the setters on the new dialog and returns that same instance, which
                // is what the caller receives once show() has run.
                return build(context).apply {
                    setTitle(title)
                    okButton?.let { setOkButton(it) }
                    setMessage(message)
                    // A null cancel or other label is passed on as an empty string, and a null ok
                    // label keeps the default title; the title and message go through as given.
                    setCancelButton(cancelButton ?: "")
                    setOtherButton(otherButton ?: "")
                    setBannerImage(bannerImg)
                    // show() is called last, after every label and the banner have been set.
                    show()
                }
            }
        }

        /**
         * Follows the same flow as the core show but also sets the three click listeners before
         * show(). Null listeners are passed on as given, while labels get the same null handling
         * as in the core.
         */
        fun show(context: FragmentActivity,
                 title: String?, message: String?,
                 okButton: String?, onOkButtonClickListener: OnYzDialogButtonClickListener?,
                 cancelButton: String?, onCancelButtonClickListener: OnYzDialogButtonClickListener?,
                 otherButton: String?, onOtherButtonClickListener: OnYzDialogButtonClickListener?,
                 bannerImg: Drawable?
        ): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                return build(context).apply {
                    setTitle(title)
                    okButton?.let { setOkButton(it) }
                    setMessage(message)
                    setCancelButton(cancelButton ?: "")
                    setOtherButton(otherButton ?: "")
                    setBannerImage(bannerImg)
                    // Resolves to the deprecated OnYzDialogButtonClickListener overload because of
                    // the parameter's declared type.
                    setOnOkButtonClickListener(onOkButtonClickListener)
                    setOnOtherButtonClickListener(onOtherButtonClickListener)
                    setOnCancelButtonClickListener(onCancelButtonClickListener)
                    show()
                }
            }
        }

        fun show(
                context: FragmentActivity,
                titleResId: Int,
                messageResId: Int,
                okButtonResId: Int,
                cancelButtonResId: Int,
                otherButtonResId: Int,
                bannerImgResId: Int
        ): YzInputDialogMessageDialog {
            synchronized(YzInputDialogMessageDialog::class.java) {
                // Every id here, including otherButtonResId, is resolved through getString; only a
                // bannerImgResId of 0 maps to null.
                return show(context, context.getString(titleResId),
                        context.getString(messageResId),
                        context.getString(okButtonResId),
                        context.getString(cancelButtonResId),
                        context.getString(otherButtonResId),
                        if (bannerImgResId == 0) null else ContextCompat.getDrawable(context, bannerImgResId))
            }
        }
    }

}
