package com.youzan.mobile.zanuploader.tencent

/**
 * @param sourceSize 上传文件的字节长度
 * @param fileName 文件名
 * @param fileType 文件类型
 */
data class MediaUrlMessage(
        var sourceSize: Long = 0,
        var fileName: String = "",
        var fileType: String = "")
