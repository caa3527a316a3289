/*
 * Holds process-wide YzDialog defaults in one singleton: text styles for the title, content and
 * button areas, input info, cancelability, a style id, a lifecycle listener and a close-button
 * flag. Because it is a single object, a change made here is seen by every piece of code that
 * reads it.
 */
package com.youzan.wantui.dialog.utils

import com.youzan.wantui.dialog.interfaces.YzDialogLifeCycleListener

/**
 * <pre>
 *     desc   : 控制YzDialog的系统行为以及样式
 * </pre>
 */
object YzDialogSettings {

    /**
     * title区域的文本信息
     */
    var titleYzDialogTextInfo: YzDialogTextInfo? = null

    /**
     * 内容区域的文本信息
     */
    var contentYzDialogTextInfo: YzDialogTextInfo? = null

    /**
     * 底部按钮的文本信息
     */
    var buttonYzDialogTextInfo: YzDialogTextInfo? = null

    /**
     * 确认按钮的文本信息
     */
    var buttonPositiveYzDialogTextInfo: YzDialogTextInfo? = null

    /**
     * 输入框的信息
     */
    var yzDialogInputInfo: YzDialogInputInfo? = null

    /**
     * dialog 是否可以取消
     */
    var cancelable = true

    /**
     * 整体命名空间的样式
     */
    var systemDialogStyle = 0

    /**
     * Null by default, so no lifecycle listener is set until one is assigned.
     */
    var yzDialogLifeCycleListener: YzDialogLifeCycleListener? = null

    /**
     * 是否展示关闭按钮
     */
    var showCloseBtn = true
}
