/*
 * Same show-policy setters as GuideChainBuilder, but it adds no guide items, so createStepView
 * gives a new GuideView a configuration with an empty guide item list. Whichever show-style setter
 * is called last decides the policy.
 */
package com.youzan.wantui.guideview.builder

import com.youzan.wantui.guideview.OnCheckShow
import com.youzan.wantui.guideview.ShowStyle
import com.youzan.wantui.guideview.utils.ViewConfiguration
import com.youzan.wantui.guideview.view.GuideView

class GuideStepBuilder {

    private var viewConfiguration: ViewConfiguration = ViewConfiguration()

    //设置判断展示策略
    fun setCheckShowStyle(onCheckShow: OnCheckShow): GuideStepBuilder {
        viewConfiguration.showStyle = ShowStyle.CHECKSHOW
        viewConfiguration.onCheckShow = onCheckShow
        return this
    }

    //设置默认展示策略
    fun setDefaultShowStyle(businessName: String): GuideStepBuilder {
        viewConfiguration.showStyle = ShowStyle.DEFAULT
        // The business name becomes the preference key that marks this guide as shown.
        viewConfiguration.businessType = businessName
        return this
    }

    //包装成步骤指引后的实例
    fun createStepView(): GuideView {
        val myView = GuideView()
        myView.setViewConfiguration(viewConfiguration)
        return myView
    }
}
