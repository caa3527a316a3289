/*
 * A mutable text-style holder for one dialog area, covering font size, gravity, color, bold and
 * max lines. Each property can be read publicly but can only be written through the fluent
 * setters, which return the same instance so calls chain.
 */
package com.youzan.wantui.dialog.utils

import android.view.Gravity

class YzDialogTextInfo {

    /**
     * fontSize starts at -1 and fontColor at 1, and the setters store whatever value they are
     * given with no range check.
     */
    var fontSize = -1
        private set
    var gravity = Gravity.CENTER
        private set
    var fontColor = 1
        private set
    var isBold = false
        private set
    /**
     * Starts at Int.MAX_VALUE, so any smaller value passed to setMaxLines lowers the limit.
     */
    var maxLines = Int.MAX_VALUE
        private set

    /**
     * Each setter assigns its value and returns this, so
     * YzDialogTextInfo().setFontSize(16).setBold(true).setMaxLines(2) configures one object in a
     * single expression.
     */
    fun setFontSize(fontSize: Int): YzDialogTextInfo {
        this.fontSize = fontSize
        return this
    }

    fun setGravity(gravity: Int): YzDialogTextInfo {
        this.gravity = gravity
        return this
    }

    fun setFontColor(fontColor: Int): YzDialogTextInfo {
        this.fontColor = fontColor
        return this
    }

    fun setBold(bold: Boolean): YzDialogTextInfo {
        this.isBold = bold
        return this
    }

    fun setMaxLines(maxLines: Int): YzDialogTextInfo {
        this.maxLines = maxLines
        return this
    }


    override fun toString(): String {
        return "YzDialogTextInfo{" + "fontSize=" + fontSize +
                ", gravity=" + gravity +
                ", fontColor=" + fontColor +
                ", bold=" + isBold + '}'
    }
}
