/*
 * Bundles a file URI, its size, name and type message, and optional metadata.
 */
package com.youzan.mobile.zanuploader.tencent

import android.net.Uri

data class MediaUploadArgument(val uri: Uri,
                               val mediaUrlMessage: MediaUrlMessage,
                               val meta: Map<String, Any>? = null)
