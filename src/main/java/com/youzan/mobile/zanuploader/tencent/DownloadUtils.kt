/*
 * Downloads a URL to a local file with progress callbacks and manages files in a youzan folder at
 * the external storage root. downLoad streams the OkHttp body to disk on OkHttp's callback thread
 * and posts start, finish and failure to the main looper. The name helpers split a path into its
 * last segment or its base name, and the lookup and rename methods use them to find entries in
 * getVideoPath by name. deleteSingleFile also removes the matching MediaStore video row, and
 * toCompress shrinks a bitmap as JPEG toward 1 MB.
 */
package com.youzan.mobile.zanuploader.tencent

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtils {

    fun downLoad(url: String, destFileDir: String, listener: DownloadListener) {
        //创建request
        val request = Request.Builder().url(url).build()
        // A new client is made per download; enqueue returns at once and the callbacks run off the
        // main thread.
        val call = OkHttpClient().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { listener.onFail(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                var `is`: InputStream? = null
                var out: FileOutputStream? = null
                val buf = ByteArray(2048)
                var len: Int //记录已读的字节数
                var total: Long = 0 //总已读字节数
                var process: Int
                // Creates the youzan folder, though the bytes go to destFileDir, which is opened
                // as a file path.
                var filePath = getVideoPath()
                var file = File(filePath)
                if (!file.exists()) file.mkdirs()
                try {

                    if (!response.isSuccessful) {
                        response.close()
                        // Thrown into the catch below, so the listener gets, for example,
                        // "java.io.IOException: HTTP 404" through onFail.
                        throw IOException("HTTP " + response.code())
                    }
                    Handler(Looper.getMainLooper()).post { listener.onStartDownload() }
                    `is` = response.body()?.byteStream()
                    val totalLen = response.body()?.contentLength()
                    out = FileOutputStream(destFileDir)
                    while (true) {
                        // A null body makes this throw, which the catch reports through onFail.
                        len = `is`!!.read(buf)
                        if (len == -1) break
                        out!!.write(buf, 0, len)
                        total += len.toLong()
                        if (totalLen != null && totalLen > 0) {
                            // For example, 512 of 2048 bytes gives 25; with an unknown length
                            // (contentLength -1) no progress is sent. onProgress is called on this
                            // background thread, not posted.
                            process = (total * 1.0f / totalLen * 100).toInt()
                            listener.onProgress(process)
                        }
                    }
                    out.flush()

                    Handler(Looper.getMainLooper()).post { listener.onFinishDownload() }
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post { listener.onFail(e.toString()) }
                } finally {
                    // Close errors are dropped so that both streams get a close attempt.
                    try {
                        `is`?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        out?.close()
                    } catch (e: IOException) {
                    }

                }
            }
        })
    }

    interface DownloadListener {
        fun onStartDownload()

        fun onProgress(progress: Int)

        fun onFinishDownload()

        fun onFail(errorInfo: String)
    }


    fun getFileName(pathName: String): String {
        // Returns the name between the last slash and the last dot: "/a/b/clip.mp4" and "clip.mp4"
        // give "clip", while "/a.b/file" and "/a/file" give "".
        var start = pathName.lastIndexOf("/")
        val end = pathName.lastIndexOf(".")
        if (start != -1 && end != -1) {
            return if (end > start) pathName.substring(start + 1, end) else ""
        } else {
            return if (end != -1) pathName.substring(0, end) else ""
        }
    }

    fun getExtensionFile(pathName: String): String {
        // Returns the whole last path segment: "/sd/youzan/a.mp4" gives "a.mp4", and a path with
        // no slash gives "".
        val start = pathName.lastIndexOf("/")
        return if (start != -1) {
            pathName.substring(start + 1)
        } else ""
    }

    /**
     * 指定文件进行本地重命名
     */
    fun interactionName(oldFilePath: String, newPath: String): Boolean {
        if (TextUtils.isEmpty(oldFilePath)) {
            return false
        }
        // The same file name means there is nothing to rename, which counts as success.
        if (getExtensionFile(oldFilePath) == getExtensionFile(newPath))
            return true
        val oldFile = getFileUrl(oldFilePath)
        if (oldFile.length == 0) {
            return false
        }
        val distFile = getFileUrl(newPath)
        // Refuses to overwrite a file in the folder that already has the new name.
        if (distFile.length > 0)
            return false
        val file = File(oldFile)
        // The new name is taken from newPath's last segment and kept in the old file's folder.
        val renamedFile = File(file.parent, getExtensionFile(newPath))
        return file.renameTo(renamedFile)

    }

    fun getFileUrl(url: String): String {
        var url = url
        url = getExtensionFile(url)
        var filePath = getVideoPath()
        val file = File(filePath)
        // mkdir creates only the last level, unlike mkdirs in downLoad.
        if (!file.exists()) file.mkdir()
        val fileAll = file.listFiles()
        if (fileAll != null) {

            // Returns the first entry whose name matches; listFiles order is not fixed.
            for (i in fileAll.indices) {
                val item = fileAll[i].path
                val itemName = getExtensionFile(item)
                if (url == itemName) {
                    return fileAll[i].absolutePath
                }
            }
        }
        return ""
    }


    fun getFileImgUrl(url: String): String {
        val fileName = getFileName(url)
        val filePath = getVideoPath()
        val file = File(filePath)
        if (!file.exists()) file.mkdir()
        val fileAll = file.listFiles()
        // For "/x/banner.mp4" this looks for banner.png, banner.webp or banner.jpg and returns the
        // first one found.
        val pngUrl = fileName + ".png"
        val webPUrl = fileName + ".webp"
        val jpgUrl = fileName + ".jpg"
        if (fileAll != null) {
            for (i in fileAll.indices) {
                val item = fileAll[i].path
                val itemName = getExtensionFile(item)
                if (pngUrl == itemName || jpgUrl == itemName || webPUrl == itemName) {
                    return fileAll[i].absolutePath
                }
            }
        }

        return ""
    }

    /**
     * Returns true whenever a regular file existed, whatever delete returns. The MediaStore row is
     * matched on the full path.
     */
    fun deleteSingleFile(context: Context, filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists() && file.isFile) {
            file.delete()
            // Only the video table is cleaned, matched on its data column.
            val mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val selection = MediaStore.Files.FileColumns.DATA + "=?"
            val selectionArgs = arrayOf(file.absolutePath)
            context.contentResolver.delete(mediaUri, selection, selectionArgs)
            return true
        }
        return false
    }

    fun getVideoPath(): String {
        var filePath: String? = null
        // External storage root plus "/youzan", the folder used by every lookup here and by
        // downLoad.
        filePath = Environment.getExternalStorageDirectory().path + File.separator + "youzan"
        return filePath
    }

    fun toCompress(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        // While the output is over 1 MB, the qualities tried run 100 (at the start and again on
        // the first pass), then 90, 80 and down to 0; the result can still exceed 1 MB after
        // quality 0.
        var qualityOptions = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityOptions, output)
        while (output.size() > 1024 * 1024 && qualityOptions >= 0) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
            output.reset() // 重置output即清空output
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityOptions, output)// 这里按qualityOptions%压缩，把压缩后的数据存放到output中
            qualityOptions -= 10
        }
        return output.toByteArray()
    }

}
