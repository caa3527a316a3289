/*
 * Loads an image from a URL through Glide and passes the result to a caller's callback once it is
 * ready.
 */
package com.youzan.wantui.util

import android.content.Context
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object ImageHelper {

    fun getDrawableFromUrl(context: Context, url: String?, drawableCallBack: ((drawable: Drawable) -> Unit)) {
        Glide.with(context)
            .load(url)
            .into(object : SimpleTarget<Drawable>() {
                // This is the only callback overridden, so the caller hears nothing if the load
                // fails.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    drawableCallBack.invoke(resource)
                }
            })
    }
}
