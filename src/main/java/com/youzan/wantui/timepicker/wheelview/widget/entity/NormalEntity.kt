package com.youzan.wantui.timepicker.wheelview.widget.entity

import java.io.Serializable

/**
 * @param position: position in current list.
 * @param data: display description of current entity.
 */
data class NormalEntity(val position: Int, val data: String?) : Serializable
