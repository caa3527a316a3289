/*
 * Second stage of the Qiniu upload chain. Given the upload token fetched by QiNiUploader, it runs
 * the backup on an io thread through BackupFileOnSubscribe and retries once. It then hands the
 * backup file, together with the same token, to UploadBackupFileFunc. Its uploader and
 * backupFileInfo fields are read by those two classes and by UploadResponseUrlFunc.
 */
package com.youzan.mobile.zanlog.upload;

import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 备份日志文件，并用拿到的七牛上传token上传
 */
class BackupAndUploadFunc implements Func1<String, Observable<String>> {

    final QiNiUploader uploader;

    final BackupFileInfo backupFileInfo;

    BackupAndUploadFunc(QiNiUploader uploader, BackupFileInfo backupFileInfo) {

        this.uploader = uploader;
        this.backupFileInfo = backupFileInfo;
    }

    @Override
    public Observable<String> call(String uploadToken) {

        // retry(1) re-subscribes once, so the backup must fail twice before the error reaches the
        // subscriber. observeOn moves the following flatMap onto the main thread.
        return Observable.create(new BackupFileOnSubscribe(BackupAndUploadFunc.this))
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(new UploadBackupFileFunc(BackupAndUploadFunc.this, uploadToken));
    }
}
