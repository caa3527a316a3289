/*
 * Shows a bottom-anchored dialog with a title, a multi-line text field and cancel/confirm buttons,
 * configured through chained setters before it is shown. The setters only store fields, and
 * onCreateView reads those fields once when it builds the view, so changing them later does not
 * update a visible sheet. The confirm button starts disabled and gray and is toggled by the
 * field's edit listener as the text becomes empty or non-empty. Either button dismisses the dialog
 * and then passes the field's current text to the ModalClickListener.
 */
package com.youzan.wantui.widget.modal

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.youzan.wantui.R
import com.youzan.wantui.YzDialogFragment
import com.youzan.wantui.widget.input.MultiLineWithNumberEditText
import com.youzan.wantui.widget.input.OnEditListener

class InputModalSheet : YzDialogFragment() {

  /**
   * Assigned in onCreateView, so reading it before the view exists throws
   * UninitializedPropertyAccessException.
   */
  lateinit var inputEt: MultiLineWithNumberEditText
  private var listener: ModalClickListener? = null
  private var title: String = "标题"
  private var maxLength = 500
  /**
   * Null skips prefilling the field; the default empty string is still passed to setText.
   */
  private var defaultInput: String? = ""


  /**
   * Makes the dialog window a transparent, full-width, padding-free panel pinned to the bottom
   * with the sheet animation; the dialog!! calls require that the fragment is showing as a dialog,
   * as it is when onCreateView calls this.
   */
  private fun configureWindow() {
    val layoutParams = dialog!!.window!!.attributes
    //透明背景
    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val decorView = dialog!!.window!!.decorView
    decorView.setPadding(0, 0, 0, 0)

    dialog!!.window!!.setWindowAnimations(R.style.yzwidget_action_sheet_anim)

    //window默认是居中的，改为底部
    layoutParams.gravity = Gravity.BOTTOM
    //宽度改为充斥整个窗口
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT

    // Gravity and width only take effect once the edited attributes are assigned back to the
    // window.
    dialog!!.window!!.attributes = layoutParams
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

    val containerView = inflater.inflate(R.layout.yzwidget_input_modal, container, false)
    inputEt = containerView.findViewById(R.id.et_input)
    val completeTv = containerView.findViewById<TextView>(R.id.tv_complete)
    // Disabled with color n5 to match the empty field; the edit listener switches between
    // n5/disabled and n8/enabled.
    completeTv.isEnabled = false
    completeTv.setTextColor(ContextCompat.getColor(completeTv.context, R.color.yzwidget_base_n5))

    inputEt.mOnEditListener = object : OnEditListener {
      override fun afterTextChanged(s: Editable?) {
        if (s == null || TextUtils.isEmpty(s.toString())) {
          val completeTv = containerView.findViewById<TextView>(R.id.tv_complete)
          completeTv.isEnabled = false
          completeTv.setTextColor(ContextCompat.getColor(completeTv.context, R.color.yzwidget_base_n5))
        } else {
          val completeTv = containerView.findViewById<TextView>(R.id.tv_complete)
          completeTv.isEnabled = true
          completeTv.setTextColor(ContextCompat.getColor(completeTv.context, R.color.yzwidget_base_n8))
        }
      }
    }
    val editText = inputEt.editText
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    //弹出软键盘
    dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    // Only a non-null default is written into the field.
    if (defaultInput != null) {
      inputEt.setText(defaultInput)
    }
    inputEt.max = maxLength
    containerView.findViewById<TextView>(R.id.tv_cancel).apply {
      setOnClickListener {
        // The sheet is dismissed before the listener runs, so the callback sees it already
        // closing.
        dismissAllowingStateLoss()
        listener?.onClickCancel(this@InputModalSheet, inputEt.text)
        text = "取消"
      }
    }
    completeTv.apply {
      setOnClickListener {
        dismissAllowingStateLoss()
        listener?.onClickOk(this@InputModalSheet, inputEt.text)
      }
      text = "确定"
    }
    containerView.findViewById<TextView>(R.id.tv_title).apply {
      text = title
    }
    configureWindow()
    return containerView
  }

  /**
   * Each setter returns this so calls can be chained after newInstance().
   */
  fun setDefaultInput(input: String): InputModalSheet {
    this.defaultInput = input
    return this
  }

  fun setListener(listener: ModalClickListener?): InputModalSheet {
    this.listener = listener
    return this
  }


  fun setMax(max: Int): InputModalSheet {
    this.maxLength = max
    return this
  }

  fun setTitle(title: String): InputModalSheet {
    this.title = title
    return this
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    const val TAG = "InputModalSheet"
    fun newInstance(): InputModalSheet {
      return InputModalSheet()
    }
  }

  /**
   * content is the field's text at the moment the button was tapped.
   */
  interface ModalClickListener {
    fun onClickCancel(dialog: DialogFragment, content: String?)
    fun onClickOk(dialog: DialogFragment, content: String?)
  }

}
