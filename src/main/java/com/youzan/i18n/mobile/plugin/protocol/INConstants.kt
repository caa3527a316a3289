/*
 * Shared constants: the success code, negative error codes used by INChannelResult's builders, log
 * and zip cache paths, and event names.
 */
package com.youzan.i18n.mobile.plugin.protocol

object INConstants {

    const val GLOBAL_CHANNEL = "youzan"

    const val CODE_SUCCESS = 200

    /**
     * Error codes are negative, so they can never equal the 200 success code.
     */
    const val CODE_ERROR_SERIALIZATION = -3331

    const val CODE_ERROR_ARGUMENT = -3330
    const val CODE_ERROR_REQUEST = -3332
    const val CODE_ERROR_PERMISSION = -3333
    const val CODE_ERROR_QCLOUD_UPLOAD = -40000
    const val CODE_ERROR_LOG_PATH_NOT_EXIST = -50000

    const val LOG_DIR_PATH = "/allValuesLogs"

    const val CACHE_ZIP_PATH = "/allValuesLogsZip"

    const val EVENT_QCLOUD_VIDEO_UPLOAD = "qCloudUploadVideo"

    const val EVENT_PRIVACY_ALLOW = "PrivacyAllowEvent"

}
