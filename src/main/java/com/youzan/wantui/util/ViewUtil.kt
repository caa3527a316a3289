/*
 * Helpers to look up a color resource id by name from a View, Activity, Fragment or Context, to
 * read a dimension as a whole pixel count, and to swap a ViewStub for an inflated layout.
 */
package com.youzan.wantui.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import java.util.Locale

fun View.getColorIdByName(colorName: String): Int?{
    if (context != null) {
        return context.getColorIdByName(colorName)
    }
    return null
}

fun Activity.getColorIdByName(colorName: String): Int?{
    return (this as Context).getColorIdByName(colorName)
}

fun Fragment.getColorIdByName(colorName: String): Int?{
    val context = this.context
    if (context != null) {
        return context.getColorIdByName(colorName)
    }
    return null
}

/**
 * The name is lowercased and given the yzwidget_base_ prefix, so "Red" looks up yzwidget_base_red
 * in this package. A missing name comes back as 0 rather than null.
 */
fun Context.getColorIdByName(colorName: String): Int? {
    try {
        return resources.getIdentifier("yzwidget_base_" + colorName.lowercase(Locale.getDefault()), "color", packageName)
    } catch (e: Resources.NotFoundException) {
        return null
    }
}

/**
 * getDimension returns float pixels and toInt truncates them, so 12.7 becomes 12.
 */
fun Context.getDimension(@DimenRes dimenResId: Int): Int {
    return this.resources.getDimension(dimenResId).toInt()
}

/**
 * Returns null when the stub has no ViewGroup parent.
 */
fun replaceViewStub(context: Context, viewStub: ViewStub, @LayoutRes layoutRes: Int): View? {
    val inflatedParent = viewStub.parent
    if (inflatedParent is ViewGroup) {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated against the parent, so it gets that parent's layout params, but
        // it is not attached yet.
        val rootView = inflater.inflate(layoutRes, inflatedParent, false)

        // The index is read before the stub is removed, so the new view takes the stub's exact
        // position among its siblings.
        val index = inflatedParent.indexOfChild(viewStub)
        inflatedParent.removeViewInLayout(viewStub)
        inflatedParent.addView(rootView, index)

        return rootView
    }
    return null
}
