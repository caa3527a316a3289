/*
 * Provides one shared click listener whose onClick does nothing.
 */
package com.youzan.wantui.widget

import android.view.View

/**
 * [CheckBoxView] 点击逻辑委托，不处理任何内容
 *
 */
 class NoOpClickListener private constructor() : View.OnClickListener {

     override fun onClick(v: View?) {
        // no op
    }

    companion object {
        /**
         * The single instance shared by every caller.
         */
        val instance = NoOpClickListener()
    }
}
