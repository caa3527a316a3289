/*
 * Robolectric tests for YZWidgetExpandTextView's folding. With expandable on and a line cap set,
 * content given through setTextContent is cut on measure and gets a trailing marker; short
 * content, and text assigned directly, stay as given. The private measure extension uses an exact
 * width of 2000 px and an unbounded height, so the line count depends only on the newlines.
 */
package com.youzan.wantui.widget

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpandTextViewTest {

    private fun YZWidgetExpandTextView.measure() =
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

    @Test
    fun longTextFoldsToMaxLinesWithMoreAndShortTextStaysWhole() {
        val view = YZWidgetExpandTextView(RuntimeEnvironment.getApplication())
        view.layoutParams = android.view.ViewGroup.LayoutParams(2000, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setExpandable(true)
        view.setMaxlinesCount(2)
        // Four lines against a cap of two: the result must keep "one\n" at the start and end with
        // the marker; the message argument prints the actual text on failure.
        view.setTextContent("one\ntwo\nthree\nfour")
        view.measure()
        assertTrue(view.text.toString(), view.text.endsWith("...  更多"))
        assertTrue(view.text.startsWith("one\n"))

        // Two lines fit a cap of two, so the content is shown unchanged.
        view.setTextContent("one\ntwo")
        view.measure()
        assertEquals("one\ntwo", view.text.toString())
    }

    @Test
    fun plainTextStaysWhenNoTextContentIsSet() {
        val view = YZWidgetExpandTextView(RuntimeEnvironment.getApplication())
        view.layoutParams = android.view.ViewGroup.LayoutParams(2000, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setExpandable(true)
        // Assigning text directly bypasses setTextContent, so no folding is applied.
        view.text = "plain"
        view.measure()
        assertEquals("plain", view.text.toString())
    }
}
