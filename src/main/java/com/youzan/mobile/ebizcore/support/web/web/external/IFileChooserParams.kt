/*
 * Describes a file chooser request through getters for its title, filename hint, mode, capture
 * flag and accepted types, plus a method that builds an Intent.
 */
package com.youzan.mobile.ebizcore.support.web.web.external

import android.content.Intent

/**
 * browser解耦接口
 */
interface IFileChooserParams {

    fun getTitle(): CharSequence?

    fun getFilenameHint(): String?

    fun getMode(): Int?

    fun isCaptureEnabled(): Boolean

    fun getAcceptTypes(): Array<String>?

    fun createIntent(): Intent?
}
