/*
 * Lays out an editor field beside a right-hand FrameLayout slot, inflated from a layout and filled
 * from the XML text, hint and arrow attributes. Each setter for the slot first calls
 * removeRightView, so the slot holds at most one view added through these setters. That call also
 * restores the input type captured at inflation. The editTextFocusable flag decides whether
 * touches reach the children at all, and TitleEditText wraps this class and reaches its editor
 * through editText.
 */
package com.youzan.wantui.widget.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText

import com.youzan.wantui.R

open class ZanEditText : RelativeLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        applyAttributes(attrs)
    }

    /**
     * When false, onInterceptTouchEvent takes every touch, so neither the editor nor the right
     * slot receives any; the flag does not change the editor's own focusable setting.
     */
    var editTextFocusable = true;
    /**
     * The default is overwritten in initView by the inflated editor's input type, and
     * removeRightView restores that captured value; input types set later directly on editText are
     * not recorded here.
     */
    var currentInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.yzwidget_zan_edit_text, this)
        currentInputType = findViewById<AppCompatEditText>(R.id.edit).inputType
    }

    private fun applyAttributes(set: AttributeSet?) {
        this.context.obtainStyledAttributes(set, R.styleable.yzwidget_ZanEditText)?.also { array ->
            val content = array.getString(R.styleable.yzwidget_ZanEditText_android_text)
            editText.setText(content)
            val hint = array.getString(R.styleable.yzwidget_ZanEditText_android_hint)
            editText.hint = hint
            // Showing the arrow goes through removeRightView, so it also resets the input type.
            if (array.getBoolean(R.styleable.yzwidget_ZanEditText_yzwidget_list_item_show_arrow,
                    false
                )) {
                showRightArrow()
            }
            array.recycle()
        }
    }

    /**
     * 获取编辑框
     */
    val editText: AppCompatEditText
        get() = findViewById<AppCompatEditText>(R.id.edit)

    /**
     * Returning true sends every touch event to this layout's own onTouchEvent instead of to the
     * children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (editTextFocusable)
            return super.onInterceptTouchEvent(ev)
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<AppCompatEditText>(R.id.edit).isEnabled = enabled
    }

    /**
     * 添加右边View
     */
    fun setRightView(view: View?) = this.setRightView(view, defaultRightViewParams)

    /**
     * 添加右边的View
     */
    fun setRightView(view: View?, layoutParams: FrameLayout.LayoutParams?) {
        // A null view is ignored and leaves any existing right view in place.
        if (null == view) return

        // 0. 清空之前的View
        this.removeRightView()
        findViewById<FrameLayout>(R.id.right_view_container).apply {
            addView(view, layoutParams)
        }
    }

    /**
     * 显示右边的箭头
     */
    fun showRightArrow() {
        // 1. 清除之前加的View
        // 2. 加一张右箭头的默认图片
        this.removeRightView()

        ImageView(context).let {
            it.setImageResource(R.drawable.yzwidget_ic_grey_54_right_arrow)
            findViewById<FrameLayout>(R.id.right_view_container).addView(it, defaultRightViewParams)
        }
    }

    /**
     * 显示右边的文字
     */
    fun showRightText(@StringRes rightText: Int) {
        this.showRightText(resources.getString(rightText))
    }

    /**
     * 显示右边的文字
     */
    fun showRightText(rightText: String?) {
        // 1. 清除之前的右侧View
        // 2. 添加一个展示文案的 textView
        this.removeRightView()
        TextView(context).let {
            it.text = rightText
            // The left padding separates the text from the editor. The size is already a pixel
            // dimension, so COMPLEX_UNIT_PX keeps it from being scaled a second time.
            it.setPadding(resources.getDimensionPixelSize(R.dimen.dp_16), 0, 0, 0)
            it.setTextColor(resources.getColor(R.color.yzwidget_base_n8))
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.yzwidget_base_font_6)
            )
            findViewById<FrameLayout>(R.id.right_view_container).addView(it,
                defaultRightViewParams)
        }
    }

    fun removeRightView() {
        // 1. 恢复编辑框原来的输入类型
        val editView = findViewById<AppCompatEditText>(R.id.edit)
        editView.inputType = currentInputType
        // 2. 将新加的 View 从 Container 中剔除
        findViewById<FrameLayout>(R.id.right_view_container).removeAllViews()
    }

    /**
     * 设置右边的监听器
     */
    fun setRightViewClickListener(listener: OnClickListener?) {
        // The listener sits on the container, so it survives removeRightView, which removes only
        // the container's children.
        findViewById<FrameLayout>(R.id.right_view_container).setOnClickListener(listener)
    }

    /**
     * 设置右侧View的点击事件
     */
    fun setRightViewClickListener(listener: (v: View.OnClickListener, clickedView: View?) -> Unit) {
        findViewById<FrameLayout>(R.id.right_view_container).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                // The listener receives this wrapper OnClickListener and the clicked view, which
                // is the container.
                listener.invoke(this, v)
            }
        })
    }

    /**
     * Created once on first use and shared by every right view added here: wrap-content size,
     * aligned to the top of the slot.
     */
    private val defaultRightViewParams: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).let { layoutParam ->
            layoutParam.gravity = Gravity.TOP
            layoutParam
        }
    }
}
