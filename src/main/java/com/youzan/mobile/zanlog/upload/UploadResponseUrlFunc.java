/*
 * Final step of the Qiniu chain. It turns an upload reply into the full attachment URL, first
 * deleting the local backup when the backup description asks for auto-deletion.
 */
package com.youzan.mobile.zanlog.upload;

import com.youzan.mobile.zanlog.upload.response.QiNiuUploadResponse;

import rx.functions.Func1;

class UploadResponseUrlFunc implements Func1<QiNiuUploadResponse, String> {

    final UploadBackupFileFunc uploadBackupFileFunc;

    UploadResponseUrlFunc(UploadBackupFileFunc uploadBackupFileFunc) {

        this.uploadBackupFileFunc = uploadBackupFileFunc;
    }

    @Override
    public String call(QiNiuUploadResponse qiNiuUploadResponse) {

        // This runs only when a reply reaches map, so an error earlier in the chain leaves the
        // backup file in place.
        if (uploadBackupFileFunc.backupAndUploadFunc.backupFileInfo.isAutoDelete()) {
            uploadBackupFileFunc.backupAndUploadFunc.backupFileInfo.delete();
        }
        return qiNiuUploadResponse.getAttachment_full_url();
    }
}
