/*
 * Draws an image span centred on its line: the canvas moves to the span's x, and down by half the
 * space the line leaves around the drawable's bounds.
 */
package com.youzan.wantui.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan drawn vertically centred on its text line.
 */
class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        // Example: top 0, bottom 60 and a drawable 40 px high give a downward shift of 10.
        canvas.translate(x, (top + bottom - d.bounds.height()) / 2f)
        d.draw(canvas)
        canvas.restore()
    }
}
