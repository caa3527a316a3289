/*
 * Prepares a compressed cover image to send alongside the source video stream. When
 * DownloadUtils.getFileImgUrl gives a non-empty path for the uri path, the cover is decoded from
 * that file; otherwise it comes from a frame of the video. The result holds parallel "data" and
 * "size" lists with the cover first and the source second. The upload step emits a fixed response.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.youzan.mobile.zanuploader.tencent.DownloadUtils
import com.youzan.mobile.zanuploader.tencent.IMediaUploader
import com.youzan.mobile.zanuploader.tencent.MediaUploadArgument
import io.reactivex.Observable
import java.io.File
import java.io.InputStream

class TencentVideoUploader constructor(val context: Context, private val uploadArgument: MediaUploadArgument) : IMediaUploader<TencentResponse>() {

    /**
     * The two lists stay index-aligned, so data[i] pairs with size[i]. If reading a frame throws
     * IllegalArgumentException, both lists hold only the source entry.
     */
    override fun executeCompressTask(sourceInput: InputStream): Map<String, Any> {

        val uri = uploadArgument.uri
        val cr = context.contentResolver
        val fileImgUrl = DownloadUtils.getFileImgUrl(uri.path)

        if (DownloadUtils.getFileImgUrl(uri.path).isNotEmpty()) {
            DownloadUtils.getExtensionFile(fileImgUrl)
            val videoPath = cr.openInputStream(Uri.fromFile(File(fileImgUrl)))
            // Closing the stream in finally releases it even when decoding throws.
            val originalBitmap = try { BitmapFactory.decodeStream(videoPath) } finally { videoPath?.close() }
            var bytes = DownloadUtils.toCompress(originalBitmap)

            return mapOf("data" to listOf(bytes.inputStream(), sourceInput), "size" to listOf(bytes.size.toLong(), uploadArgument.mediaUrlMessage.sourceSize))
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                val videoUrl = DownloadUtils.getFileName(uploadArgument.mediaUrlMessage.fileName)
                retriever.setDataSource(context, uri)
                val frameAtTime = retriever.getFrameAtTime()
                var bs = DownloadUtils.toCompress(frameAtTime)
                return mapOf("data" to listOf(bs.inputStream(), sourceInput), "size" to listOf(bs.size.toLong(), uploadArgument.mediaUrlMessage.sourceSize))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                return mapOf("data" to listOf(sourceInput), "size" to listOf(uploadArgument.mediaUrlMessage.sourceSize))
            } finally {
                try {
                    // Release runs on every path, including the returns made inside try and catch.
                    retriever.release()
                } catch (ex: RuntimeException) {
                    // Ignore failures while cleaning up.
                    ex.printStackTrace()
                }
            }
        }

    }

    override fun executeUploadTask(tokenList: List<String>, dataList: List<InputStream>, sizeList: List<Long>, progressUpdate: (Long, Long) -> Unit): Observable<TencentResponse> {
        // Emits one response with mediaId 0 without reading the tokens, data, sizes or progress
        // callback.
        return Observable.just(TencentResponse(mediaId = 0L))
    }

}
