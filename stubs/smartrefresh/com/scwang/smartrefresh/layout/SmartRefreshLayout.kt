// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh), which no registry serves: the v1 layout, handed
// on to the served v2 (io.github.scwang90 refresh-layout-kernel).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.api.RefreshLayout

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs) {

    /**
     * v1 took 0 ms as "no rebound animation"; v2 takes a 0 ms animation as cancelled and then never finishes an
     * automatic refresh, so 0 becomes 1 ms.
     */
    override fun setReboundDuration(duration: Int): RefreshLayout = super.setReboundDuration(duration.coerceAtLeast(1))
}
