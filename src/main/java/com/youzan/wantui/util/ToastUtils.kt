/*
 * Kotlin extension functions that show a short toast from a Context, an Activity or a Fragment,
 * taking either a literal message or a string resource id.
 */
package com.youzan.wantui.util

import android.app.Activity
import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.showToastMsg(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.showToastMsg(@StringRes msgRes: Int) {
    val msg = this.getString(msgRes)
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Activity.showToastMsg(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Activity.showToastMsg(@StringRes msgRes: Int) {
    val msg = this.getString(msgRes)
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * A fragment that is not attached has no context, so no toast is shown.
 */
fun Fragment.showToastMsg(msg: String) {
    this.context?.let {
        Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.showToastMsg(@StringRes msgRes: Int) {
    this.context?.let {
        val msg = it.getString(msgRes)
        Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
    }
}
