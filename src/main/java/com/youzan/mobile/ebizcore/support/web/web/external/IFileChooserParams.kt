package com.youzan.mobile.ebizcore.support.web.web.external

import android.content.Intent

/**
 * browser解耦接口
 */
interface IFileChooserParams {

    val title: CharSequence?

    val filenameHint: String?

    val mode: Int?

    val isCaptureEnabled: Boolean

    /**
     * Nullable, so callers must handle having no accept types at all.
     */
    val acceptTypes: Array<String>?

    fun createIntent(): Intent?
}
