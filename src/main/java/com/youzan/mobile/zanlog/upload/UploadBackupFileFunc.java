/*
 * Third stage of the Qiniu chain. It posts the upload token and the backup file to Qiniu as a
 * multipart request and unwraps the reply with QiNiuTransformer. It then maps the reply to the
 * attachment URL through UploadResponseUrlFunc.
 */
package com.youzan.mobile.zanlog.upload;

import com.youzan.mobile.zanlog.upload.service.QiNiuService;
import com.youzan.mobile.zanlog.upload.transformer.QiNiuTransformer;

import java.io.File;

import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

class UploadBackupFileFunc implements Func1<File, Observable<String>> {

    final BackupAndUploadFunc backupAndUploadFunc;

    final String uploadToken;

    UploadBackupFileFunc(BackupAndUploadFunc backupAndUploadFunc, String uploadToken) {

        this.backupAndUploadFunc = backupAndUploadFunc;
        this.uploadToken = uploadToken;
    }

    @Override
    public Observable<String> call(File backupFile) {

        // A new service is built for each upload, with progress reporting when the uploader was
        // given a listener.
        QiNiuService qiNiuService = backupAndUploadFunc.uploader.createService();
        RequestBody requestTokenBody = backupAndUploadFunc.uploader.createTextBody(uploadToken);

        // The file part is built from backupFileInfo.getBackupFile() rather than from the
        // backupFile argument, which BackupFileOnSubscribe also took from getBackupFile.
        return qiNiuService.uploadFile(requestTokenBody, backupAndUploadFunc.uploader.createFilePart("file", backupAndUploadFunc.backupFileInfo.getBackupFile()))
                .compose(new QiNiuTransformer<>())
                .map(new UploadResponseUrlFunc(UploadBackupFileFunc.this));
    }
}
