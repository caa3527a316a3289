/*
 * Shows a ten-digit pad with a delete key and turns each tap into an InputListener call: the
 * delete container sends KEYCODE_DEL, and any digit view sends its own text as a value. The view
 * itself acts as the click listener for all eleven keys. Text size and maximum width are applied
 * after a short delay instead of during construction.
 */
package com.youzan.wantui.widget.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.youzan.wantui.R

class KeyboardVerificationCodeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : FlexboxLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Holds the digit views in tvKey0 to tvKey9 order; it is used for attaching click listeners
     * and setting text size.
     */
    private val keyViews: MutableList<TextView> = ArrayList()

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.yzwidget_keyboard_verification_code, this)
        keyViews.apply {
            add(findViewById(R.id.tvKey0))
            add(findViewById(R.id.tvKey1))
            add(findViewById(R.id.tvKey2))
            add(findViewById(R.id.tvKey3))
            add(findViewById(R.id.tvKey4))
            add(findViewById(R.id.tvKey5))
            add(findViewById(R.id.tvKey6))
            add(findViewById(R.id.tvKey7))
            add(findViewById(R.id.tvKey8))
            add(findViewById(R.id.tvKey9))
        }
        keyViews.forEach { it.setOnClickListener(this) }
        setBackgroundColor(ContextCompat.getColor(context, R.color.yzwidget_base_n3))
        findViewById<LinearLayout>(R.id.keyDeleteContainer).setOnClickListener(this)
        applyTextSize()
        applyMaxWidth()
    }

    /**
     * Hands the maximum-width setting to KeyboardViewManager 100 ms after construction, not
     * immediately.
     */
    private fun applyMaxWidth() {
        postDelayed({
            KeyboardViewManager.setMaxWith(this)
        }, 100L)
    }

    /**
     * Reads measuredHeight 100 ms later, since during init no measure pass has run yet and the
     * height is still 0; every digit then gets the same scaled size.
     */
    private fun applyTextSize() {
        postDelayed({
            val textSize = KeyboardViewManager.getScaleTextSize(context, measuredHeight, KeyboardViewManager.KeyboardTextType.CONTENT);
            keyViews.forEach { it.textSize = textSize }
        }, 100L)
    }

    /**
     * While null, taps are dropped.
     */
    var inputListener: InputListener? = null

    /**
     * 点击回调
     */
    override fun onClick(v: View) {
        // The delete key is recognised by comparing view ids; any other TextView sends its
        // displayed text, and other views send nothing.
        val deleteContainer = findViewById<LinearLayout>(R.id.keyDeleteContainer)
        if (v.id == deleteContainer.id) {
            inputListener?.onControlClick(KeyEvent.KEYCODE_DEL)
        } else {
            if (v is TextView) { //点击的是tv
                inputListener?.onValueClick(v.text.toString())
            }
        }
    }
}
