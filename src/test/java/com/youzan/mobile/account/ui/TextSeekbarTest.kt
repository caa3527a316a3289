/*
 * Lays a TextSeekbar out at 600 by 120, draws it onto a bitmap canvas, and uses the Robolectric
 * canvas shadow to check that the first text drawn is the slide hint, centred across the width.
 */
package com.youzan.mobile.account.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextSeekbarTest {

    @Test
    fun hintIsDrawnInTheMiddle() {
        val seekbar = TextSeekbar(RuntimeEnvironment.getApplication())
        seekbar.layout(0, 0, 600, 120)
        val canvas = Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888))
        seekbar.draw(canvas)
        val text = shadowOf(canvas).getDrawnTextEvent(0)
        assertEquals("向右滑动滑块填充拼图", text.text)
        // Centred means x near 300, half of the 600-pixel width, within half a pixel.
        assertEquals(300f, text.x, 0.5f)
    }
}
