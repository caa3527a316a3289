/*
 * Builds and shows custom-layout toasts with an optional drawable or icon-font glyph, placed by a
 * Position and sized by a ToastStyle. Every public extension on Fragment or Context funnels into
 * showToastSafely, which drops a null context, then into showToastView, which inflates and fills
 * the layout and asks AlertToast for a fresh Toast. AlertToast keeps one current toast and cancels
 * it before making the next. Below Android Q it also patches each new toast through reflection:
 * the internal handler is wrapped so exceptions during display are printed instead of thrown, and,
 * when notifications are off, the static service field is swapped for a proxy that rewrites the
 * package passed to enqueueToast. Reflected members are looked up once and cached in the object.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.youzan.wantui.R
import com.youzan.wantui.iconfont.YZIconFontView
import com.youzan.wantui.util.DensityUtil
import com.youzan.wantui.util.exception.tryCatch
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

internal object AlertToast {
    /**
     * Reflective handles filled by initReflection; while they are null the ?. calls below quietly
     * do nothing.
     */
    private var tnField: Field? = null
    private var handlerField: Field? = null
    private var sServiceField: Field? = null
    private var serviceMethod: Method? = null
    /**
     * Holds only the most recent toast, so a new request replaces the visible one instead of
     * queueing behind it.
     */
    private var currentToast: Toast? = null

    fun createToast(context: Context): Toast {
        // Cancelling first means a rapid second call hides the first toast at once.
        currentToast?.cancel()
        currentToast = null
        val toast = Toast(context)
        hookToast(toast, context)
        currentToast = toast
        return toast
    }

    private fun hookToast(toast: Toast, context: Context) {
        // The hooks run only below API 29; on Q and later the toast is used as built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            initReflection()
            attachHandlerHook(toast)
            // notificationEnabled falls back to true when its check throws, so the proxy is
            // installed only when the check succeeds and reports notifications as disabled.
            if (!notificationEnabled(context)) {
                hookPackageForAuth(toast)
            }
        }
    }

    private fun attachHandlerHook(toast: Toast) {
        tryCatch {
            // Reads the toast's TN object and then its Handler; the original handler is kept
            // inside SafeHandler, which forwards handleMessage to it.
            val mTN = tnField?.get(toast)
            val mHandler = handlerField?.get(mTN) as Handler?
            handlerField?.set(mTN, SafeHandler(mHandler))
        }
    }

    @SuppressLint("PrivateApi")
    private fun hookPackageForAuth(toast: Toast) {
        tryCatch {
            // getService is static, so it is invoked with a null receiver; the returned service is
            // captured before sService is overwritten and becomes the target of every forwarded
            // call.
            val iNotificationManager = serviceMethod?.invoke(null)
            val iNotificationManagerCls = Class.forName("android.app.INotificationManager")
            // Forwards every call to the real service, passing the system package when a toast is enqueued
            val iNotificationManagerProxy = InvocationHandler { _, method, args ->
                if (method.name == "enqueueToast" && args != null && args.isNotEmpty()) {
                    args[0] = "android"
                }
                method.invoke(iNotificationManager, *(args ?: arrayOf<Any?>()))
            }
            val proxy = Proxy.newProxyInstance(
                toast.javaClass.classLoader,
                arrayOf(iNotificationManagerCls),
                iNotificationManagerProxy
            )
            // sService is static, so the proxy applies to every toast in the process from now on,
            // not just this one.
            sServiceField?.set(null, proxy)
        }
    }

    private fun initReflection() {
        // A non-null tnField serves as the done flag, so the lookups run at most once per process.
        if (tnField == null) {
            tryCatch {
                // 获取TN对象
                tnField = Toast::class.java.getDeclaredField("mTN")
                // 获取Handler成员变量
                handlerField = tnField?.type?.getDeclaredField("mHandler")
                serviceMethod = Toast::class.java.getDeclaredMethod("getService")
                sServiceField = Toast::class.java.getDeclaredField("sService")
                tnField?.isAccessible = true
                handlerField?.isAccessible = true
                serviceMethod?.isAccessible = true
                sServiceField?.isAccessible = true
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so createToast
     * must run on a thread that has one. Any exception thrown while a message is dispatched,
     * including posted callbacks, is printed and swallowed.
     */
    private class SafeHandler(private val mHandler: Handler?)
        : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Delegates to the toast's own handler, so normal show and hide messages still do their
         * work.
         */
        override fun handleMessage(msg: Message) {
            try {
                mHandler?.handleMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Returns true when the compat query throws, so a failed check counts as enabled.
 */
fun notificationEnabled(context: Context): Boolean {
    var result = true
    tryCatch {
        result = NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
    return result
}

@SuppressLint("InflateParams")
private fun showToastView(
    context: Context,
    text: CharSequence,
    @DrawableRes icon: Int?,
    @StringRes iconFont: Int?,
    duration: Int,
    position: Position,
    style: ToastStyle
) {
    // The application context is used for the toast and the inflation, so neither keeps the
    // caller's Activity or Fragment alive.
    val iContext = context.applicationContext
    val toast = AlertToast.createToast(iContext)
    val toastView = LayoutInflater.from(iContext).inflate(R.layout.yzwidget_alert_toast, null)
    // minWidth is given in dp and converted to pixels for the current density.
    toastView.minimumWidth = DensityUtil.dip2px(context, style.minWidth)

    val padding = context.resources.getDimensionPixelSize(R.dimen.dp_8)
    // When both icon and iconFont are given, the icon-font branch wins and the drawable is hidden.
    if (icon != null || iconFont != null) {
        if (iconFont != null) {
            toastView.findViewById<YZIconFontView>(R.id.icon_font_icon).visibility = View.VISIBLE
            toastView.findViewById<AppCompatImageView>(R.id.toast_icon).visibility = View.GONE
            toastView.findViewById<YZIconFontView>(R.id.icon_font_icon).setText(iconFont)
            // The dp_8 bottom padding separates the message from the icon above it.
            toastView.findViewById<TextView>(R.id.tv_msg).setPadding(0, 0, 0, padding)
        } else if (icon != null) {
            toastView.findViewById<AppCompatImageView>(R.id.toast_icon).visibility = View.VISIBLE
            toastView.findViewById<AppCompatImageView>(R.id.toast_icon).setImageResource(icon)
            toastView.findViewById<TextView>(R.id.tv_msg).setPadding(0, 0, 0, padding)
        } else {
            toastView.findViewById<AppCompatImageView>(R.id.toast_icon).visibility = View.GONE
            toastView.findViewById<TextView>(R.id.tv_msg).setPadding(0, 0, 0, 0)
        }
    } else {
        // With no icon at all, both icon views are hidden and the message keeps the layout's own
        // padding.
        toastView.findViewById<ImageView>(R.id.toast_icon).visibility = View.GONE
        toastView.findViewById<YZIconFontView>(R.id.icon_font_icon).visibility = View.GONE
    }

    val screenWidth = iContext.resources.displayMetrics.widthPixels
    val screenHeight = iContext.resources.displayMetrics.heightPixels

    toastView.findViewById<TextView>(R.id.tv_msg).apply {
        this.text = text
        this.textSize = style.textSize
    }

    toast.apply {
        view = toastView
        this.duration = duration
        // Offsets are fractions of the screen size
        val offsetX = (screenWidth * position.xOffset).toInt()
        val offsetY = (screenHeight * position.yOffset).toInt()
        setGravity(position.gravity, offsetX, offsetY)
        show()
    }
}

private fun showToastSafely(
    context: Context?,
    text: CharSequence?,
    @DrawableRes icon: Int?,
    @StringRes iconFont: Int?,
    duration: Int,
    position: Position,
    style: ToastStyle
) {
    // A Fragment that is not attached yields a null context; the call is logged and no toast is
    // shown.
    if (context == null) {
        Log.e("AlertToast", "showAlertMessage: ctx is null")
        return
    }
    // A null message is shown as an empty string.
    showToastView(context, text ?: "", icon, iconFont, duration, position, style)
}

/**
 * Uses the error-circle glyph by default; the same defaults as showFailureAlertToast.
 */
fun Fragment.showAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(context, msg, icon, iconFont, duration, position, style)

fun Fragment.showFailureAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(context, msg, icon, iconFont, duration, position, style)

/**
 * Uses the check-circle glyph by default instead of the error glyph.
 */
fun Fragment.showSuccessAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_check_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(context, msg, icon, iconFont, duration, position, style)

// Fragment + string resource
fun Fragment.showAlertToast(
    @StringRes msgRes: Int,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = context.let { showToastSafely(it, it?.getString(msgRes), icon, iconFont, duration, position, style) }

/**
 * Same defaults as Context.showAlertToast; the receiver is passed on as the context.
 */
fun Context.showFailureAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(this, msg, icon, iconFont, duration, position, style)

fun Context.showSuccessAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_check_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(this, msg, icon, iconFont, duration, position, style)

fun Context.showAlertToast(
    msg: CharSequence,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(this, msg, icon, iconFont, duration, position, style)

/**
 * The receiver is non-null, so the message resource is resolved at once, before any toast is
 * built.
 */
fun Context.showAlertToast(
    @StringRes msgRes: Int,
    @DrawableRes icon: Int? = null,
    @StringRes iconFont: Int? = R.string.if_error_circle,
    duration: Int = Toast.LENGTH_SHORT,
    position: Position = Position.Center,
    style: ToastStyle = ToastStyle.Normal
) = showToastSafely(this, getString(msgRes), icon, iconFont, duration, position, style)
