package com.youzan.wantui.widget.mockDialog

import androidx.annotation.IntDef

/** Popup frame of MockDialogWrapperActivity: 1 big, 2 small, 3 big gray, 4 small gray. */
@IntDef(1, 2, 3, 4)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class DialogType
