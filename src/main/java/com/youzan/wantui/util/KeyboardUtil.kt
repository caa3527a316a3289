/*
 * Wraps InputMethodManager calls to show, hide or toggle the soft keyboard for a view, an
 * activity's focused view or a context, and switches an EditText's input type. Most entry points
 * return quietly on a null argument. The activity versions find the focused view and pass it to
 * the view versions. One show call waits a given delay on an RxJava timer before showing on the
 * main thread.
 */
package com.youzan.wantui.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

object KeyboardUtil {

    /**
     * Returns null when the view is null, so every caller has to handle a missing manager.
     */
    private fun getInputMethodManager(view: View?): InputMethodManager? {
        if (view == null) {
            return null
        }
        val context = view.context
        return if (context != null) context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager else null
    }

    /**
     * The URI variation keeps the keyboard in a text layout suited to plain Latin input.
     */
    fun changeToEnglishInputType(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
    }


    fun changeToChineseInputType(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_TEXT
    }

    /**
     * Nothing happens when no view in the window has focus.
     */
    fun hide(activity: Activity?) {
        if (activity == null) {
            return
        }
        val view = activity.window?.currentFocus
        if (view != null) {
            hide(view)
        }
    }

    /**
     * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
     */
    fun hideImplicitOnly(view: View) {
        val inputMethodManager = getInputMethodManager(view)
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Stops the keyboard from opening when the EditText gains focus, while it can still take text.
     */
    fun hideSoftInputOnFocus(ed: EditText?) {
        if (ed == null) {
            return
        }

        // The setter has a different name on each API range, so it is picked by SDK level.
        val methodName: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus"
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus"
        } else {
            methodName = null
        }

        // Below ICE_CREAM_SANDWICH no setter exists, so TYPE_NULL is set, which also stops the
        // keyboard.
        if (methodName == null) {
            ed.inputType = InputType.TYPE_NULL
        } else {
            try {
                // The setter is looked up by reflection and passed false. Any failure is only
                // printed, and the EditText stays unchanged.
                val setShowSoftInputOnFocus = EditText::class.java.getMethod(
                    methodName,
                    Boolean::class.javaPrimitiveType
                )
                setShowSoftInputOnFocus.isAccessible = true
                setShowSoftInputOnFocus.invoke(ed, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Asks the input method service whether an input method is active.
     */
    fun isActive(context: Context): Boolean {
        return (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive
    }

    fun setEnterKeyListener(editText: EditText, listener: View.OnClickListener) {
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, event: KeyEvent): Boolean {
                // Only the key-down event counts, so one press of Enter triggers the listener
                // once. Returning true consumes it.
                if (i == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    listener.onClick(view)
                    return true
                }
                return false
            }
        })
    }

    fun show(activity: Activity?) {
        if (activity == null) {
            return
        }
        val view = activity.window.currentFocus
        show(view)
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view.
     */
    fun showImplicit(view: View) {
        val inputMethodManager = getInputMethodManager(view)
        if (inputMethodManager != null) {
            view.requestFocus()
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Flips the keyboard between shown and hidden.
     */
    fun toggle(context: Context?) {
        if (context == null) {
            return
        }
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, unlike showImplicit.
     */
    fun show(view: View?) {
        if (view == null) {
            return
        }
        val inputMethodManager = getInputMethodManager(view)
        if (inputMethodManager != null) {
            view.requestFocus()
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }
    }

    fun hide(view: View?) {
        if (view == null) {
            return
        }
        // Focus is cleared before hiding, so the view no longer holds input once the keyboard is
        // gone.
        view.clearFocus()
        val inputMethodManager = getInputMethodManager(view)
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }


    @SuppressLint("CheckResult")
    fun show(view: View?, millseconds: Long) {
        if (view == null) {
            return
        }
        // delay emits on a computation thread, so observeOn switches back to the main thread
        // before the view is touched.
        val backgroudThread = Observable.just(true).delay(millseconds, TimeUnit.MILLISECONDS)
        backgroudThread.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Boolean> {
            override fun accept(b: Boolean?) {
                KeyboardUtil.show(view)
            }
        })
    }
}
