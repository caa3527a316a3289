/*
 * Shows text that, when expansion is enabled, is cut to a set number of lines and ends with a
 * clickable label that expands it. When collapsing is allowed, the full text instead ends with a
 * label that folds it again. setTextContent stores the source text. onMeasure lays that source out
 * with a StaticLayout, rewrites the displayed text in full or truncated form, and sets the height
 * from the line bounds. The label spans only flip expandState and request a layout, so every state
 * change is rebuilt in onMeasure.
 */
package com.youzan.wantui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.youzan.wantui.R

internal class YZWidgetExpandTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 是否启动展开功能
    private var expandable: Boolean = false

    // ============== for xml attr start
    // 默认折叠最大行数
    private var maxLines: Int = 3
    // ============== for xml attr end

    // 状态:展开|收缩
    private var expandState: Boolean = false

    // 是否支持收缩
    private var collapsible: Boolean = false

    /**
     * Source text kept apart from the displayed text, because onMeasure replaces the displayed
     * text with truncated or labelled copies and must always rebuild from the original.
     */
    private var textContent: CharSequence = ""

    init {
        // Needed so the ClickableSpan labels set in onMeasure receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Without XML attributes the defaults stay in place: expansion off and three folded lines.
        if (attrs == null) return

        val ta = context.obtainStyledAttributes(attrs, R.styleable.YZWidgetExpandTextView)

        expandable = ta.getBoolean(R.styleable.YZWidgetExpandTextView_yzwidget_expandable, false)
        maxLines = ta.getInt(R.styleable.YZWidgetExpandTextView_yzwidget_max_lines, 3)

        ta.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With expansion off, the view measures as a plain text view and the displayed text is
        // left as set.
        if (!expandable) return

        if (textContent.isEmpty()) {
            setMeasuredDimension(measuredWidth, measuredHeight)
            return
        }

        // Lays out the full source at the same inner width as the text area, so its line breaks
        // and line bounds match how the text wraps on screen.
        val staticLayout = StaticLayout(textContent, paint, measuredWidth - paddingLeft - paddingRight, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true)
        var lineCount = staticLayout.lineCount
        // 行数超过最大行数时，设置折叠状态
        if (lineCount > maxLines) {
            // Expanded: show the whole source and, when collapsing is allowed, append the
            // two-character label as a span whose tap sets the state back to folded.
            if (expandState) {
                setText(textContent)
                if (collapsible) {
                    (textContent.toString() + "收起").let {
                        val ssb = SpannableString(it)
                        ssb.setSpan (object : ClickableSpan() {
                            override fun onClick(widget: View?) {
                                expandState = false
                                this@YZWidgetExpandTextView.requestLayout()
                            }

                            override fun updateDrawState(ds: TextPaint?) {
                                super.updateDrawState(ds)
                                ds?.isUnderlineText = false
                            }
                        }, it.length - 2, it.length, 33)
                        text = ssb
                    }
                }

            } else {
                // 拿到最后一行的结尾字符下标：马上就要被截断处
                val measureText = paint.measureText("...  更多")
                // Offsets of the last line that stays visible. maxLines must be at least 1 for
                // these indices to be valid.
                val lastLineStart = staticLayout.getLineStart(maxLines - 1)
                val lastLineEnd = staticLayout.getLineEnd(maxLines - 1)
                // 从最后一个字符开始前移截断位置，直到截掉部分的宽度足以放下省略文字
                "${(textContent.subSequence(lastLineStart, lastLineEnd).toString())}".run {
                    // Walks back from the line's last character until the cut-off tail is at least
                    // as wide as the ellipsis and label. For example, with line "abcdefgh" and the
                    // label as wide as three characters, "h" and "gh" are too narrow, "fgh" fits,
                    // so index is 5 and "abcde" is kept. If no tail is wide enough, index ends at
                    // 0 and the whole line is replaced.
                    var index = 0
                    run outer@{
                        (length - 1 downTo 0).forEach {
                            index = it
                            if (paint.measureText(this@run.substring(it, this@run.length)) >= measureText) {
                                return@outer
                            }
                        }
                    }
                    "${textContent.subSequence(0, lastLineStart)}${this.substring(0, index)}...  更多"
                }.let {
                    // The truncated text ends with the label, so its last two characters become
                    // the tap target that switches to expanded.
                    val ssb = SpannableString(it)
                    ssb.setSpan (object : ClickableSpan() {
                        override fun onClick(widget: View?) {
                            expandState = true
                            this@YZWidgetExpandTextView.requestLayout()
                        }

                        override fun updateDrawState(ds: TextPaint?) {
                            super.updateDrawState(ds)
                            ds?.isUnderlineText = false
                        }
                    }, it.length - 2, it.length, 33)
                    text = ssb
                }
                // Only the first maxLines lines of the full layout count toward the height,
                // matching the folded text.
                lineCount = maxLines

            }
        } else {
            // Text that fits within maxLines is shown whole with no label.
            setText(textContent)
        }

        // Sums the heights of the counted lines from the full-text layout, then scales by the
        // view's line spacing multiplier and adds vertical padding.
        var height = (0 until  lineCount).fold(0) { acc, i ->  acc + Rect().apply { staticLayout.getLineBounds(i, this) }.height()}
        height = (paddingTop + paddingBottom + height * lineSpacingMultiplier).toInt()

        setMeasuredDimension(measuredWidth, height)
    }

    /**
     * Takes effect on the next measure pass; no relayout is requested here.
     */
    fun setExpandable(expandable: Boolean) {
        this.expandable = expandable
    }

    /**
     * Also read only in the next measure pass; no relayout is requested here.
     */
    fun setMaxlinesCount(maxLineCount: Int) {
        maxLines = maxLineCount
    }

    fun setTextContent(textContent: CharSequence) {
        // Shown directly so the text is visible even with expansion off; with expansion on,
        // onMeasure replaces it.
        this.textContent = textContent
        this.text = textContent
    }

    companion object
}
