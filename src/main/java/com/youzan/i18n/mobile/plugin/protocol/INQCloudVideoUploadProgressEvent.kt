/*
 * Parcelable pair that ties an upload progress value to its cloud media id; both fields are
 * non-null.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INQCloudVideoUploadProgressEvent(
    var id: String, // 云MediaId
    var progress: Double, // 上传进度
) : Parcelable
