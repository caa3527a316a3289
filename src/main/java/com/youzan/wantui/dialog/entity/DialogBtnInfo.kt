/*
 * Describes one dialog button as a Serializable value: its title, its type, an optional text style
 * and the click sign reported back on click. Instances come from the public constructor or from
 * the nested Builder, which turns a null title or sign into an empty string first.
 */
package com.youzan.wantui.dialog.entity

import com.youzan.wantui.dialog.enums.DialogBtnType
import com.youzan.wantui.dialog.utils.YzDialogTextInfo

import java.io.Serializable

class DialogBtnInfo private constructor() : Serializable {

    /**
     * btn title
     */
    var dialogBtnTitle = ""

    /**
     * btn type [DialogBtnType]
     */
    var dialogBtnType = DialogBtnType.MINOR

    /**
     * btn text style [YzDialogTextInfo]
     */
    var dialogBtnTextStyle: YzDialogTextInfo? = null

    /**
     * btn click callback sign
     * for dialog btn click callback
     */
    var dialogBtnClickSign = ""

    /**
     * Delegates to the private no-arg constructor, which sets the property defaults, and then
     * overwrites all four fields.
     */
    constructor(title: String, type: DialogBtnType, textStyle: YzDialogTextInfo?, clickSign: String) : this() {
        this.dialogBtnTitle = title
        this.dialogBtnType = type
        this.dialogBtnTextStyle = textStyle
        this.dialogBtnClickSign = clickSign
    }

    companion object {
        /**
         * Builder fields start with the same defaults as the class properties, and each setter
         * returns this so calls can be chained.
         */
        class Builder {
            private var title: String = ""
            private var type = DialogBtnType.MINOR
            private var textStyle: YzDialogTextInfo? = null
            private var clickSign = ""

            fun setTitle(title: String?): Builder {
                this.title = title ?: ""
                return this
            }

            fun setType(type: DialogBtnType): Builder {
                this.type = type
                return this
            }

            fun setTextStyle(textStyle: YzDialogTextInfo?): Builder {
                this.textStyle = textStyle
                return this
            }

            fun setClickSign(clickSign: String?): Builder {
                this.clickSign = clickSign ?: ""
                return this
            }

            /**
             * Each call makes a new DialogBtnInfo from the current fields, so one Builder can
             * produce several buttons that share the same textStyle object.
             */
            fun build(): DialogBtnInfo {
                return DialogBtnInfo(title, type, textStyle, clickSign)
            }
        }
    }
}
