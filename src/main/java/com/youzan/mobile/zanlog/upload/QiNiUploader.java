/*
 * Uploader that sends the backup file to the Qiniu host. uploadFile first fetches an upload token
 * from the gateway using the access token in ConfigCenter, then flatMaps into BackupAndUploadFunc.
 * The later stages call back into createService, createTextBody and createFilePart to build the
 * multipart request. The context is stored as the application context.
 */
package com.youzan.mobile.zanlog.upload;

import android.content.Context;

import androidx.annotation.NonNull;

import com.youzan.mobile.zanlog.config.ConfigCenter;
import com.youzan.mobile.zanlog.upload.service.NetworkServiceFactory;
import com.youzan.mobile.zanlog.upload.service.OfflineLogService;
import com.youzan.mobile.zanlog.upload.service.QiNiuService;
import com.youzan.mobile.zanlog.upload.transformer.NetTransformer;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class QiNiUploader implements Uploader {

    private final Context appContext;

    /**
     * Stays null with the one-argument constructor; createService then builds the service without
     * progress reporting.
     */
    private ProgressListener progressListener;

    public QiNiUploader(@NonNull Context context) {

        appContext = context.getApplicationContext();
    }

    public QiNiUploader(@NonNull Context context, ProgressListener progressListener) {

        appContext = context.getApplicationContext();
        this.progressListener = progressListener;
    }

    final QiNiuService createService() {
        // When a listener is present, the factory receives it and upload progress reaches update
        // in QiNiuUploadActivity.
        if (null != progressListener) {
            return NetworkServiceFactory.create(appContext, QiNiuService.class, "https://up.qiniu.com", progressListener);
        }
        return NetworkServiceFactory.create(appContext, QiNiuService.class, "https://up.qiniu.com");
    }

    final RequestBody createTextBody(String text) {

        return RequestBody.create(MediaType.parse("multipart/form-data"), text);
    }

    final MultipartBody.Part createFilePart(String key, File file) {

        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType
                    .parse("application/zip"), file);
            return MultipartBody.Part.createFormData(key, file.getName(), fileBody);
        }
        // A missing file still produces a part under the same key, but with an empty value instead
        // of file content, so the request is sent anyway.
        return MultipartBody.Part.createFormData(key, "");
    }

    @Override
    public Observable<String> uploadFile(BackupFileInfo backupFileInfo) {

        // A null backup description ends at once with an empty URL, which ZanLogUploader turns
        // into false without contacting any server.
        if (backupFileInfo == null) {
            return Observable.just("");
        }
        String token = ConfigCenter.getInstance().getAccessToken();
        OfflineLogService tokenService = NetworkServiceFactory.create(appContext, OfflineLogService.class, "https://gateway.example/api/oauthentry/");

        return tokenService.getUploadToken(token)
                .compose(new NetTransformer<>())
                .flatMap(new BackupAndUploadFunc(this, backupFileInfo));
    }
}
