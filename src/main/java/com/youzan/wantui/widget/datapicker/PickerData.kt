/*
 * Describes one node in a tree of choices, linked upward through parentId.
 */
package com.youzan.wantui.widget.datapicker

interface PickerData{
    var name: String
    var id: Long
    var parentId: Long
    var level:Int
    var hasChildren:Boolean
}
