package com.youzan.wantui.widget.picker

/**
 * Description: 选数弹窗基类接口
 */
interface IPicker {

    /**
     * 设置自定义标题
     *
     * @param title 标题字符串
     * @see [PickerBottomModal.setTitle]
     */
    fun setTitle(title: String): PickerBottomModal

    /**
     * 设置确认按钮是否显示，仅在单选 mode 模式有效
     *
     * @param isShow 默认为 true，不显示的话，选中某一项立即返回选中项，
     * 所以在不显示确认按钮的情况下 需要传入 pickerListener 获取选中项
     * @see [PickerBottomModal.setPickerListener]
     */
    fun setShowConfirmButton(isShow: Boolean): PickerBottomModal

    /**
     * 设置内容区域显示高度
     *
     * @param height 目前仅支持数值，暂不支持 wrap_content 模式
     */
    fun setDisplayHeight(height: Float): PickerBottomModal

    /**
     * 设置内容区域显示高度
     *
     * @param percent 取值范围为 0.01~1
     */
    fun setDisplayHeightPercent(percent: Float): PickerBottomModal

    /**
     * 设置选中模式
     *
     * @param mode [PickerMode] 默认为单选模式
     */
    fun setMode(mode: PickerMode): PickerBottomModal

    /**
     * 设置选中回调
     *
     * @param listener 多选或者关闭确认按钮，通过此回调 获取选中项
     * @see [PickerOperationListener.onClickOk]
     */
    fun setPickerListener(listener: PickerOperationListener): PickerBottomModal

    /**
     * 分页模式
     * 设置每页加载数量，并设置分页加载监听
     */
    fun setDataWithPage(pageSize: Int, pickerListener: PickerPageLoadListener): PickerBottomModal

    /**
     * 设置全量数据
     * 对于分页模式，此处数据作为第一页数据
     *
     * @param datas 集合元素不包含 null
     */
    fun setData(datas: List<BasePickData>): PickerBottomModal
}
