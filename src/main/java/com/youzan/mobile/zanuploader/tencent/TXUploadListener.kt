package com.youzan.mobile.zanuploader.tencent

/**
 * Results of a video upload to Tencent COS.
 */
interface TXUploadListener {
    fun onErrorResult(errorCode: Int, msg: String?)

    /** @param uploadResponseList the access url of the uploaded file */
    fun onComplete(uploadResponseList: String?)

    fun onProgress(uploadBytes: Long, totalBytes: Long)

    /** @param id the media id of the published video */
    fun onRelease(id: Long)
}
