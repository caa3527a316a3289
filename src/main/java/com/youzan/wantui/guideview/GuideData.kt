/*
 * Holds one guide step: its texts, a target view or rect, shape values and a next-step flag.
 */
package com.youzan.wantui.guideview

import android.graphics.Rect
import android.view.View

class GuideData {
    var title: String = ""
    var content: String = ""
    var targetView: View? = null
    var graphStyle: Int = 0
    var corner: Int = 0
    var hasNextStep: Boolean = true
    var rect: Rect? = null
}
