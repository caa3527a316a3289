/*
 * A ViewPager that ignores touch, so users cannot swipe; pages change only when code sets the
 * current item.
 */
package com.youzan.wantui.widget.datapicker

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 消息描述：固定ViewPager滚动，用户操作在Tab中完成
 */
class PickerDataViewPager : ViewPager {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    /**
     * Returning false here and in onTouchEvent leaves every touch to the children or the parents.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
