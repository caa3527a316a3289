/*
 * A no-op click listener; setting it makes a view clickable, so taps stop there.
 */
package com.youzan.wantui.widget.progress

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
