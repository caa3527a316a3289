/*
 * Forwards each click to the Activity's back-press handling, and does nothing if the context is no
 * Activity.
 */
package com.youzan.wantui.widget

import android.app.Activity
import android.content.Context
import android.view.View

internal class BackPressClickListener(private val context: Context?) : View.OnClickListener {
    override fun onClick(v: View?) {
        (context as? Activity)?.onBackPressed()
    }
}
