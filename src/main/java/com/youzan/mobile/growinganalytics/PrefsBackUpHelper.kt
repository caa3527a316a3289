/*
 * Reads, writes and deletes Base64-encoded files named after a prefs name, in a directory under
 * the external storage root. getBackupFile resolves and creates that directory on each call and
 * returns null when storage is not mounted. Every other method builds its file from that result.
 */
package com.youzan.mobile.growinganalytics

import android.os.Environment
import android.util.Base64
import java.io.File
import okio.Okio

internal class PrefsBackUpHelper(val backFileDirPath: String){

    private fun encode(strValue: String) = Base64.encode(
            strValue.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

    private fun decode(strValue: String)
            = Base64.decode(strValue, Base64.DEFAULT).toString(Charsets.UTF_8)

    /**
     * 判断是否有外部储存设备sdcard
     * @return true | false
     */
    private fun isPublicStorageAvailable() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * 获得备份文件的目录
     * @return 如果获取到sdcard则返回备份文件的目录,否则返回null
     */
    fun getBackupFile() = if (isPublicStorageAvailable())
        File(Environment.getExternalStorageDirectory().path + "/" + backFileDirPath)
                .apply {
                    if (!this.exists() || !this.isDirectory) {
                        this.mkdirs()
                    }
                }
    else null

    /**
     * 获得备份文件里面的内容
     * @return 备份文件存在返回内容,否则返回null
     */
    fun readFromBackup(prefsName: String): String? {
        // With no storage mounted the parent is null, so the file resolves to prefsName relative
        // to the working directory.
        val file = File(getBackupFile(), prefsName)

        return if (file.exists() && file.isFile)
            // The file is read as UTF-8 text, Base64-decoded, then turned back into a UTF-8
            // string.
            decode(Okio.buffer(Okio.source(file)).use { it.readUtf8() })
        else null
    }

    /**
     * 备份数据,写入到文件
     * @param data 要写入的数据
     */
    fun backupPrefs(prefsName: String, data: String) {
        // Writes only when the parent is an existing directory. A null parent leaves parentFile
        // null, so nothing is written. Any earlier content is replaced.
        File(getBackupFile(), prefsName)
                .takeIf { it.parentFile?.isDirectory == true }
                ?.let { Okio.buffer(Okio.sink(it)).use { sink -> sink.write(encode(data)) } }
    }

    fun cleanBackup(prefsName: String) = File(getBackupFile(), prefsName).delete()
}
