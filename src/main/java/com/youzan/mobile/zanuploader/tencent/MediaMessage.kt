/*
 * Builds the upload argument for a content uri from the content resolver. The MIME type comes from
 * getType, and the size and display name come from the first row of an OpenableColumns query.
 */
package com.youzan.mobile.zanuploader.tencent

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * Size, display name and type of the content at uri.
 */
fun mediaMessage(context: Context, uri: Uri): MediaUploadArgument {
    // An unknown type becomes an empty string, not null.
    val message = MediaUrlMessage(fileType = context.contentResolver.getType(uri) ?: "")
    // When query returns null, the safe call skips the block, and size and name keep the values
    // MediaUrlMessage was built with. use closes the cursor.
    context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) {
            // Column indexes follow the projection order: 0 is SIZE and 1 is DISPLAY_NAME.
            message.sourceSize = it.getLong(0)
            message.fileName = it.getString(1) ?: ""
        }
    }
    return MediaUploadArgument(uri, message)
}
