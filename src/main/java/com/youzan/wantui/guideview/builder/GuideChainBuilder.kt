/*
 * Fluent builder for a chained guide: it fills one ViewConfiguration with a show policy and one
 * GuideItem per GuideData, and createView hands that configuration to a new GuideView. Each setter
 * returns the builder so calls chain, with createView last.
 */
package com.youzan.wantui.guideview.builder

import com.youzan.wantui.guideview.GuideData
import com.youzan.wantui.guideview.OnCheckShow
import com.youzan.wantui.guideview.ShowStyle
import com.youzan.wantui.guideview.utils.ViewConfiguration
import com.youzan.wantui.guideview.view.GuideItem
import com.youzan.wantui.guideview.view.GuideView

class GuideChainBuilder {

    private var viewConfiguration: ViewConfiguration = ViewConfiguration()

    //设置判断展示策略
    fun setCheckShowStyle(onCheckShow: OnCheckShow): GuideChainBuilder {
        viewConfiguration.showStyle = ShowStyle.CHECKSHOW
        viewConfiguration.onCheckShow = onCheckShow
        return this
    }

    //设置默认展示策略
    fun setDefaultShowStyle(businessName: String): GuideChainBuilder {
        viewConfiguration.showStyle = ShowStyle.DEFAULT
        viewConfiguration.businessType = businessName
        return this
    }

    //使用链式指引自定义指引Item
    fun setGuideData(list: List<GuideData>): GuideChainBuilder {
        val guideList: MutableList<GuideItem> = mutableListOf()
        for (index in list.indices){
            val guideItem = GuideItem()
            // Every item but the last gets a next step: for three items, positions 0 and 1 get
            // true and 2 gets false; GuideData.hasNextStep is not read here.
            guideItem.setGuideData(list[index],index,index < list.size - 1)
            guideList.add(guideItem)
        }
        // Clearing first makes a second call replace the earlier items rather than add to them.
        viewConfiguration.guideItemList.clear()
        viewConfiguration.guideItemList.addAll(guideList)
        return this
    }

    //到这个方法已经可以获取到指引实例了
    fun createView(): GuideView {
        val myView = GuideView()
        myView.setViewConfiguration(viewConfiguration)
        return myView
    }
}
