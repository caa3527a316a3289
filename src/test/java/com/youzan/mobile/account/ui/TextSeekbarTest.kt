package com.youzan.mobile.account.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextSeekbarTest {

    @Test
    fun hintIsDrawnInTheMiddle() {
        val seekbar = TextSeekbar(RuntimeEnvironment.getApplication())
        seekbar.layout(0, 0, 600, 120)
        val bitmap = Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)
        seekbar.draw(Canvas(bitmap))
        val textColor = Color.parseColor("#323233")
        val textPixels = (150 until 450).sumOf { x -> (30 until 90).count { y -> bitmap.getPixel(x, y) == textColor } }
        assertTrue("text pixels: $textPixels", textPixels > 50)
    }
}
