/*
 * Holds the process-wide update state (UpdateShare, HttpServer and preferences) and runs its
 * operations as Scheduler tasks. The init task builds the share from the app's package data,
 * records a version change, creates the server, registers the decision receiver and page updates,
 * and reports a check. Later tasks read share and server, so they depend on the init task running
 * first. The class also decides whether the new-version notify delay has passed, and it launches
 * the system package installer.
 */
package com.youzan.apub.updatelib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.util.AppUtil;
import com.youzan.apub.updatelib.util.GsonUtils;
import com.youzan.apub.updatelib.util.PrefUtils;
import com.youzan.apub.updatelib.util.UDID;

import java.io.File;

public class UpdateManagerWorker {


    private static class UpdateManagerWorkerHolder {
        private final static UpdateManagerWorker instance = new UpdateManagerWorker();
    }

    public static UpdateManagerWorker get() {
        return UpdateManagerWorkerHolder.instance;
    }

    private UpdateShare share;

    private HttpServer server;

    private PrefUtils prefUtils;


    /**
     * Runs once, on the first get(), giving both schedulers the same main-looper Handler.
     */
    private UpdateManagerWorker() {
        Handler handler = new Handler(Looper.getMainLooper());
        Scheduler.get().init(handler);
        DownloadScheduler.get().init(handler);
    }

    void init(final Context context, final String apubKey, final String baseUrl, final String serverKey) {
        initWithChannel(context, apubKey, baseUrl, serverKey, "");
    }


    void initWithChannel(final Context context, final String apubKey, final String baseUrl, final String serverKey, final String channel) {
        Scheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                share = new UpdateShare();
                share.setApp((Application) context.getApplicationContext());
                share.setApubKey(apubKey);
                share.setVersion(AppUtil.getVerisonName(context));
                share.setDeviceToken(UDID.getDeviceUuid(context));
                share.setAppName(AppUtil.getApplicationName(context));
                share.setApplicationId(context.getPackageName());
                // The SDK level is stored as condition "systemVersion", so a later addCondition
                // with that key logs a conflict and replaces it.
                share.getConditions().put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
                share.setChannel(channel);
                // This call creates prefUtils, which isNotifyDelayPassed reads later.
                recordVersionChange(context);
                server = new HttpServerImp(baseUrl, serverKey);
                UpdateEventCenter.get().registerStateReceiver(share.getApp());
                PageUpdateManage.get().openPageUpdate(share.getApp());

                ReportWorker reporter = new ReportWorker(server, share);
                reporter.reportCheck();


            }
        });
    }

    // 版本变化时记录新版本首次打开的时间
    private void recordVersionChange(Context context) {
        // Example: stored "1.2.0" and current "1.3.0" save "1.3.0" and the current time. Later
        // launches on 1.3.0 leave that time alone. The empty default means the very first run also
        // records a time.
        final String currentVersionName = AppUtil.getVerisonName(context);
        if (prefUtils == null)
            prefUtils = new PrefUtils(context);
        String oldVersionName = prefUtils.getString("key_current_version_name", "");
        if (!currentVersionName.equals(oldVersionName)) {
            prefUtils.putString("key_current_version_name", currentVersionName);
            prefUtils.putLong("key_new_version_install_first_open_time", System.currentTimeMillis());
        }

    }


    void addCondition(final String key, final String value) {
        Scheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                if (share.getConditions().containsKey(key)) {
                    Log.e("UpdateManagerWorker", String.format("条件关联的key(%s)冲突", key));
                }
                share.getConditions().put(key, value);
            }
        });
    }

    /**
     * Example: first open at 10000 with a delay of 60000 returns false until the clock reaches
     * 70000. If no time was ever saved, firstOpenTime is 0 and the result is true once the clock
     * exceeds the delay.
     */
    boolean isNotifyDelayPassed(Context context) {
        long firstOpenTime = prefUtils.getLong("key_new_version_install_first_open_time", 0);
        long delayNotifyTime = UpdateCustomConfig.get().getDelayNotifyUpdateTime(context);
        return System.currentTimeMillis() >= firstOpenTime + delayNotifyTime;
    }

    public HttpServer getServer() {
        return server;
    }

    public UpdateShare getShare() {
        return share;
    }

    /**
     * customUi and ignoreUpdateRequest are passed unchanged to a fresh FetchUpdateWorker on each
     * call.
     */
    void fetchUpdate(final boolean customUi, final boolean ignoreUpdateRequest) {
        Scheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                FetchUpdateWorker worker = new FetchUpdateWorker(share, server);
                worker.fetch(customUi, ignoreUpdateRequest);
            }
        });
    }




    /**
     * Builds the request from the share filled in by init, with the conditions serialized to JSON.
     * The callback runs inside the Scheduler task and gets null when there is no success body.
     */
    void fetchCurrentVersion(final VersionInfoCallback callback) {
        Scheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                CheckVersionRequest request = new CheckVersionRequest()
                        .setBundleId(share.getApplicationId())
                        .setAppVersion(share.getVersion())
                        .setApubKey(share.getApubKey())
                        .setDeviceToken(share.getDeviceToken().toString())
                        .setProperties(GsonUtils.INSTANCE.toJson(share.getConditions()));
                Response<BizResponse<VersionInfo>> response = server.getCurrentVersion(request);
                if (callback != null) {
                    if (response.getSuccessResponse() != null && response.getSuccessResponse().response != null) {
                        callback.onResult(response.getSuccessResponse().response.data);
                    } else {
                        callback.onResult(null);
                    }
                }


            }
        });
    }


    /**
     * Prepares report data, then opens the APK with an ACTION_VIEW intent typed as an Android
     * package archive.
     */
    public void install(final int packageId, final String version, final String apkPath) {
        Scheduler.get().runWoker(new Runnable() {
            @Override
            public void run() {
                ReportWorker worker = new ReportWorker(server, share);
                worker.prepareReportData(packageId, version);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(new File(apkPath));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String pkg = share.getApp().getPackageName();
                    data = FileProvider.getUriForFile(share.getApp(), pkg + ".provider", new File(apkPath));
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // NEW_TASK is required because the activity is started from the Application
                // context, not from an Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(data, "application/vnd.android.package-archive");
                share.getApp().startActivity(install);
            }
        });
    }

}
