/*
 * Describes the result of an update check as a Parcelable in which every field is nullable. The
 * companion either marks that there is no update or fills every field with hasUpdate set to true.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INCheckUpdateResult(
        var hasUpdate: Boolean? = null,
        var pid: Int? = null,
        var desc: String? = null,
        var fileUrl: String? = null,
        var version: String? = null,
        var isForce: Boolean? = null
) : Parcelable {

    companion object {

        /**
         * Only hasUpdate is set here, so pid, desc, fileUrl, version and isForce stay null.
         */
        fun noUpdate() = INCheckUpdateResult(hasUpdate = false)

        fun hasUpdate(pid: Int, desc: String?, fileUrl: String?, version: String?, isForce: Boolean) = INCheckUpdateResult(
                hasUpdate = true,
                pid = pid,
                desc = desc,
                fileUrl = fileUrl,
                version = version,
                isForce = isForce
        )
    }
    
}
