package com.youzan.wantui.bean

import androidx.annotation.ColorRes

import com.youzan.wantui.widget.LoadingButton

/**
 * 按钮样式注册
 *
 * @property colorA 默认状态
 * @property colorB pressed状态
 * @property colorC disable状态
 * @property colorD 光效颜色
 */
data class LoadingButtonStyle(
    @ColorRes val colorA: Int,
    @ColorRes val colorB: Int,
    @ColorRes val colorC: Int,
    @ColorRes val colorD: Int,
    val isFill: Boolean = false,
    val textSize: LoadingButton.TextSize = LoadingButton.TextSize.BIG
)
