/*
 * Runs the native backup of the log described by the owning BackupAndUploadFunc. It emits the
 * backup file once and completes, or emits an error carrying the file path and the status code.
 */
package com.youzan.mobile.zanlog.upload;

import com.youzan.mobile.zanloggercpp.LogWriter;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

class BackupFileOnSubscribe implements Observable.OnSubscribe<File> {

    final BackupAndUploadFunc backupAndUploadFunc;

    BackupFileOnSubscribe(BackupAndUploadFunc backupAndUploadFunc) {

        this.backupAndUploadFunc = backupAndUploadFunc;
    }

    @Override
    public void call(Subscriber<? super File> subscriber) {

        // Only status 0 counts as success. Any other value becomes an error, which the retry(1) in
        // BackupAndUploadFunc answers by running the backup a second time.
        int status = LogWriter.doBackup(backupAndUploadFunc.backupFileInfo);

        if (status == 0) {
            subscriber.onNext(backupAndUploadFunc.backupFileInfo.getBackupFile());
            subscriber.onCompleted();
        } else {
            subscriber.onError(new Exception("backup file failed!!! fileName="
                    + backupAndUploadFunc.backupFileInfo.getBackupFile().getAbsolutePath() + " , status=" + status));
        }
    }
}
