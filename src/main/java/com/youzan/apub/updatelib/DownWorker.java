/*
 * Starts an APK download for a version, unless VersionFileUtils already finds a finished file for
 * the same URL and version; in that case success is reported at once. The file goes into the
 * version folder and is named by the MD5 of the URL. HttpServer writes it, and progress, success
 * and failure are passed to UpdateEventCenter. Failures are also reported for the package id
 * through ReportWorker.
 */
package com.youzan.apub.updatelib;

import android.app.Application;

import com.youzan.apub.updatelib.util.MD5Util;
import com.youzan.apub.updatelib.util.VersionFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an APK into the version folder and broadcasts progress, success or failure on
 * "com.youzan.mobile.update.DOWNLAOD".
 */
public class DownWorker {
    private final HttpServer server;
    private final UpdateShare share;

    public DownWorker(HttpServer server, UpdateShare share) {
        this.server = server;
        this.share = share;
    }

    public void download(final int pkgId, String version, String url) {
        final Application app = share.getApp();
        File done = VersionFileUtils.checkFileDownloaded(app, url, version);
        if (done != null) {
            UpdateEventCenter.get().sendDownloadSucceed(app, done.getAbsolutePath());
            return;
        }
        File dir = VersionFileUtils.createVersionDir(app, version);
        if (dir == null) {
            fail(app, pkgId, new IOException("no folder for version " + version));
            return;
        }
        // Hashing the URL gives one stable name per download address, so the same URL within one
        // version always maps to the same file.
        final File apk = new File(dir, MD5Util.getMD5(url.getBytes()) + ".apk");
        server.downApk(url, apk, new DownListener() {
            @Override
            public void onError(Throwable throwable) {
                // Removes the partial file so a broken APK is not left behind in the version
                // folder.
                apk.delete();
                fail(app, pkgId, throwable);
            }

            @Override
            public void progress(long current, long total) {
                UpdateEventCenter.get().sendDownloadProgress(app, current, total);
            }

            @Override
            public void succeed(File file) {
                UpdateEventCenter.get().sendDownloadSucceed(app, file.getAbsolutePath());
            }
        });
    }

    private void fail(Application app, int pkgId, Throwable e) {
        UpdateEventCenter.get().sendDownloadException(app, e);
        new ReportWorker(server, share).reportDownError(pkgId, e);
    }
}
