/*
 * Coordinates one log upload. The Builder collects the file uploader, backup description, log id
 * and gateway uploader. uploadLogFile either reports a URL already uploaded for the same log id,
 * or uploads the file and then reports its URL to the gateway. Nothing runs until the returned
 * Observable is subscribed.
 */
package com.youzan.mobile.zanlog.upload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.youzan.mobile.zanlog.Log;
import com.youzan.mobile.zanlog.config.ConfigCenter;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

import java.util.Hashtable;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class ZanLogUploader {

    /**
     * URLs are keyed by log id and shared by every instance in the process. Hashtable is
     * synchronized, and entries are never removed here, so a later upload with the same id skips
     * the file transfer.
     */
    private static final Map<String, String> uploadedUrls = new Hashtable<>();

    private Uploader.CarmenUploader carmenUploader;

    private Uploader uploader;

    private String logId;

    private BackupFileInfo backupFileInfo;

    /**
     * Only the application context reaches the Builder.
     */
    public static Builder newBuilder(Context context) {

        return new Builder(context.getApplicationContext());
    }

    public static class Builder {

        private Context context;

        private String account;

        private Uploader uploader;

        private BackupFileInfo backupFileInfo;

        private String logId;

        private Uploader.CarmenUploader carmenUploader;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder account(String account) {

            this.account = account;
            return this;
        }

        public Builder backupFileInfo(BackupFileInfo backupFileInfo) {

            this.backupFileInfo = backupFileInfo;
            return this;
        }

        public Builder cpUploader(Uploader.CarmenUploader carmenUploader) {

            this.carmenUploader = carmenUploader;
            return this;
        }

        public Builder logId(String logId) {

            this.logId = logId;
            return this;
        }

        public Builder uploader(Uploader uploader) {

            this.uploader = uploader;
            return this;
        }

        /**
         * Context and file uploader are required. A missing gateway uploader falls back to
         * Log.getCarmenUploader().
         */
        public ZanLogUploader build() {

            if (context == null) {
                throw new RuntimeException("context is null");
            }
            if (uploader == null) {
                throw new RuntimeException("uploader is null");
            }

            if (carmenUploader == null) {
                carmenUploader = Log.getCarmenUploader();
            }

            return new ZanLogUploader(this);
        }
    }

    public Observable<Boolean> uploadLogFile() {

        boolean init = ConfigCenter.getInstance().isInit();
        // Before ConfigCenter is initialised, the call emits false without any network access.
        if (!init) {
            return Observable.just(false);
        }

        // With a non-empty log id whose URL is already cached, only the gateway report is
        // repeated. An empty log id always goes through the full upload.
        if (!TextUtils.isEmpty(logId)) {
            String url = uploadedUrls.get(logId);
            if (!TextUtils.isEmpty(url)) {
                return carmenUploader.uploadLogUrl(url, logId);
            }
        }

        return uploader.uploadFile(backupFileInfo)
                .flatMap(new Func1<String, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(String url) {

                        // An empty URL, as QiNiUploader emits for a null backup description, ends
                        // the chain with false.
                        if (TextUtils.isEmpty(url)) {
                            return Observable.just(false);
                        }

                        if (!TextUtils.isEmpty(logId)) {
                            // The URL is cached before the gateway report, so if uploadLogUrl
                            // fails, a retry with the same log id reuses the uploaded file.
                            uploadedUrls.put(logId, url);
                        }

                        return carmenUploader.uploadLogUrl(url, logId);
                    }
                });
    }

    private ZanLogUploader(Builder builder) {

        Context context = builder.context;
        uploader = builder.uploader;
        String account = builder.account;
        logId = builder.logId;
        backupFileInfo = builder.backupFileInfo;
        carmenUploader = builder.carmenUploader;
        new GsonBuilder().disableHtmlEscaping().create();
    }
}
