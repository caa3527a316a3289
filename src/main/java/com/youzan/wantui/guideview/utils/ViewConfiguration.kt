/*
 * Mutable settings the builders fill and Common.checkShowCondition reads: show policy, its
 * callback or business name, and guide items.
 */
package com.youzan.wantui.guideview.utils

import com.youzan.wantui.guideview.OnCheckShow
import com.youzan.wantui.guideview.ShowStyle
import com.youzan.wantui.guideview.view.GuideItem

class ViewConfiguration {

    /**
     * NULL matches no branch in checkShowCondition, so showing is allowed.
     */
    var showStyle: ShowStyle? = ShowStyle.NULL
    var onCheckShow: OnCheckShow? = null
    var businessType: String = ""
    var guideItemList: ArrayList<GuideItem> = arrayListOf()
}
