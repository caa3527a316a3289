package com.youzan.wantui.guideview.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object DimenUtil {

    /**
     * Measures the (unattached) view within the screen size, lays it out at 0,0 and draws it into a bitmap.
     */
    fun getBitmap(view: View, screenWidth: Int, screenHeight: Int): Bitmap {
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
