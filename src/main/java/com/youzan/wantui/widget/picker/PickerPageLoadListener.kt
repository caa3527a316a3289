package com.youzan.wantui.widget.picker

/**
 * Description: 分页加载数据回调接口
 */
interface PickerPageLoadListener {
    /**
     * 加载下一页的数据，预期是以网络请求的形式获取下一页的数据列表。
     * @param page 当前页
     * @param pageSize    每页展示的条数
     * @return 返回下一页的数据列表，数据不可为 null，只可能是空集合或者数据集合。
     */
    fun onLoadMore(page: Int, pageSize: Int): MutableList<BasePickData>

    /**
     * 重置数据，之前的数据应舍弃。预期是以网络请求的方式获取第一页的数据列表，该方法会在视图首次展示的时候被回调。
     * @return 返回第一页的数据列表，数据不可为 null，只可能是空集合或者数据集合。
     */
    fun onRefresh(): MutableList<BasePickData>
}
