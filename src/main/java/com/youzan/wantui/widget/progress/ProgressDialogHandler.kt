/*
 * A Handler on the main looper that shows and dismisses one reusable progress AlertDialog through
 * messages. Because of this, callers on any thread can use it, and showing can be delayed. show
 * queues a SHOW_PROGRESS message carrying MsgObj, and handleMessage sends it to showInner.
 * showInner creates the dialog on first use, inflates its content, shows it and positions it.
 * dismiss drops pending shows before queuing DISMISS_PROGRESS, and both inner paths skip an
 * activity that is finishing or destroyed.
 */
package com.youzan.wantui.widget.progress

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.youzan.wantui.R

class ProgressDialogHandler(
    private val mContext: Context
) : Handler(Looper.getMainLooper()) {

    /**
     * Created on the first show and reused afterwards; until then the setters below have no
     * effect.
     */
    private var dialog: AlertDialog? = null

    /**
     * A context that isn't an Activity always counts as alive; the isDestroyed check is used only
     * on API 17 and above.
     */
    private fun isContextAlive() = when {
        mContext is Activity && mContext.isFinishing -> false
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext is Activity && mContext.isDestroyed -> false
        else -> true
    }

    private fun dismissInner() {
        val dialog = this.dialog
        // Dismisses only a dialog that is showing, and skips it when the activity is finishing or
        // destroyed.
        if (dialog != null && dialog.isShowing) {
            if (mContext is Activity) {
                if (mContext.isFinishing) {
                    return
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed) {
                    return
                }

            }

            // If dismiss throws IllegalArgumentException, it is logged instead of crashing the
            // main thread.
            try {
                this.dialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                Log.e("ProgressDialogHandler", "dismissInner: ", e)
            }
        }
    }

    /**
     * With a rectangle, waits for the content view's first layout to learn its measured size, then
     * centers the window on the rectangle. For example, a rect of (0, 0, 400, 600) and a 200×100
     * view give x=100 and y=250. Without a rectangle, gravity and offsets are reset, so a reused
     * dialog doesn't keep an earlier position.
     */
    private fun updateDialogPosition(containerRect: Rect?, targetView: View) {
        containerRect?.let {
            // Position is top and left
            targetView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing itself makes the positioning run only once per show.
                    targetView.removeOnLayoutChangeListener(this)

                    dialog?.window?.attributes?.apply {
                        this.gravity = Gravity.TOP or Gravity.LEFT
                        this.x = it.centerX() - targetView.measuredWidth / 2
                        this.y = it.centerY() - targetView.measuredHeight / 2
                        // Assigning the attributes back is what makes the window apply the changed
                        // gravity and offsets.
                        dialog?.window?.attributes = this
                    }
                }
            })

        } ?: dialog?.window?.attributes?.apply {
            this.gravity = Gravity.CENTER
            this.x = 0
            this.y = 0
            dialog?.window?.attributes = this
        }
    }

    private fun showInner(message: Message) {
        if (!isContextAlive()) {
            return
        }

        if (dialog == null) {
            dialog =
                AlertDialog.Builder(mContext, R.style.LoadDialog).create()
            // Touching outside never cancels by default; setCanceledOnTouchOutside can change this
            // later.
            dialog?.setCanceledOnTouchOutside(false)
        }

        // The cast holds because show is the only sender of SHOW_PROGRESS.
        val msgObj = message.obj as MsgObj
        val msg = msgObj.message
        // If the dialog is already showing, another show changes nothing: its message, cancelable
        // flag and position stay as they were.
        if (dialog != null && !dialog!!.isShowing) {
            val dialogView = LayoutInflater.from(mContext).inflate(R.layout.yzwidget_progress_dialog, null)
            val messageTv = dialogView.findViewById<TextView>(R.id.text)
            if (msg.isNullOrBlank()) {
                messageTv.visibility = View.GONE
            } else {
                messageTv.text = msg
            }
            dialog?.setCancelable(msgObj.cancelable)
            try {
                // If show throws, the method returns before any content or position is set.
                dialog?.show()
            } catch (e: Exception) {
                // 在某些极端情况下，dialog.show 会抛出异常
                return
            }
            // Setting the content after show replaces the AlertDialog's own layout with the
            // inflated view.
            dialog?.setContentView(dialogView)
            updateDialogPosition(msgObj.containerRect, dialogView)
        }
    }

    /**
     * Show a progress dialog with a single message without button
     *
     * @param msg message text, hidden when blank
     * @param cancelable whether the dialog can be cancelled
     * @param delayMills delay before the dialog is shown
     * @param containerRect area on which the dialog is centered; null centers it in the window
     */
    fun show(
        msg: String?,
        cancelable: Boolean = true,
        delayMills: Long = 0,
        containerRect: Rect? = null
    ) {
        val msgObj = MsgObj(msg, cancelable, delayMills, containerRect)
        // Even with a delay of 0, the message is posted and runs on a later turn of the main loop.
        sendMessageDelayed(Message.obtain(this, SHOW_PROGRESS, msgObj), msgObj.delayMills)
    }

    fun dismiss() {
        // 先移除SHOW_PROGRESS, 防止在 dismiss 之后才触发SHOW_PROGRESS
        removeMessages(SHOW_PROGRESS)
        // If a show was already handled, this dismisses the dialog on the main thread.
        sendEmptyMessage(DISMISS_PROGRESS)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_PROGRESS -> showInner(msg)
            DISMISS_PROGRESS -> dismissInner()
        }
    }

    fun setCancelable(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
    }

    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Ignores null or empty text. The update is posted to the main thread and makes the text
     * visible again, since a blank first message hid it.
     */
    fun setMessage(message: String?) {
        if (dialog != null && message != null && message.isNotEmpty()) {
            post {
                dialog?.findViewById<TextView>(R.id.text)?.apply {
                    visibility = View.VISIBLE
                }?.let {
                    it.text = message
                }
            }
        }
    }

    /**
     * The parameters of one show request, carried as the Message's obj.
     */
    private data class MsgObj(
        val message: String?,
        val cancelable: Boolean,
        val delayMills: Long,
        val containerRect: Rect?
    )

    companion object {
        /**
         * Message codes that handleMessage dispatches on; any other code is ignored.
         */
        private const val SHOW_PROGRESS = 1
        private const val DISMISS_PROGRESS = 2
    }

}
