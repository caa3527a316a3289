/*
 * Contracts for the two upload steps. Uploader sends the backup file and emits its URL.
 * CarmenUploader talks to the gateway: it checks whether uploading is allowed, registers app info
 * and reports that URL. ZanLogUploader chains uploadFile into uploadLogUrl.
 */
package com.youzan.mobile.zanlog.upload;

import com.youzan.mobile.zanlog.upload.entity.NeedUploadResponse;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

import rx.Observable;

public interface Uploader {

    /**
     * 上传日志文件
     *
     * @param backupFileInfo 备份日志文件的相关信息
     * @return 成功时，返回上传成功的 url
     */
    Observable<String> uploadFile(BackupFileInfo backupFileInfo);

    interface CarmenUploader {

        /**
         * 获取当前app是否允许上传的相关标识
         */
        Observable<NeedUploadResponse> needUpload();

        /**
         * 上传当前app的相关信息
         */
        Observable<Boolean> uploadAppInfo();

        /**
         * 上传日志文件url
         */
        Observable<Boolean> uploadLogUrl(String fileUrl, String logId);
    }
}
