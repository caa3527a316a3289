/*
 * Parcelable, mutable carrier of the cloud media id, token, upload API, local video path and
 * stored file name that a cloud upload needs; every field may be null.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Ui 层调用云上传获取的数据
 */
@Keep
@Parcelize
data class INQCloudUploadVideoParam(
    var id: String? = null,  // 云MediaId
    var token: String? = null,  // 云token
    var uploadApi: String? = null, // 云上传API
    var videoPath: String? = null, // 本地上传视频文件地址
    var filePath: String? = null,  // 用于物理存储的文件名
) : Parcelable {
    /**
     * Returns true if any of the five fields is null; for example, a param with only filePath
     * unset still returns true.
     */
    fun checkHasNullParam(): Boolean{
        return id == null || token == null ||  uploadApi == null ||  videoPath == null ||  filePath == null
    }
}
