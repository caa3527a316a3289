package com.youzan.wantui.widget.picker

/**
 * Description: 选数单项数据对象
 */
data class BasePickData(
    /**
     * 数据展示值
     */
    var title: String,

    /**
     * 附加描述
     */
    var desc: String? = null,

    /**
     * item 关联的 value
     */
    var value: String? = null,

    var isSelected: Boolean = false
)
