/*
 * Holds permission-group keys as compile-time string constants in a companion object, each value
 * equal to its name. They are plain labels, not Android permission strings.
 */
package com.youzan.mobile.privacypolicytool.constant

class PrivacyPermissionConstant {
    companion object {
        const val PERM_READ_PHONE_STATE = "PERM_READ_PHONE_STATE"
        const val PERM_PHONE_CALL = "PERM_PHONE_CALL"
        const val PERM_READ_WRITE_EXTERNAL_STORAGE = "PERM_READ_WRITE_EXTERNAL_STORAGE"
        const val PERM_CAMERA = "PERM_CAMERA"
        const val PERM_RECORD_AUDIO = "PERM_RECORD_AUDIO"
        const val PERM_BLUETOOTH = "PERM_BLUETOOTH"
        const val PERM_LOCATION = "PERM_LOCATION"
    }
}
