/*
 * Static facade over one Logger. The level methods forward to it, and init attaches a disk printer
 * and a console printer, fills ConfigCenter and starts uploads. Server-driven upload has two
 * entries, checkNeedUpload after the app info upload and handleImContent for pushed content, and
 * both end in uploadRequestedLog. That method acts only on requests for this device and package.
 * The level methods such as d or e forward without checking init; log and the backup and upload
 * paths do check it.
 */
package com.youzan.mobile.zanlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.youzan.mobile.zanlog.config.ConfigCenter;
import com.youzan.mobile.zanlog.report.SkyLogManager;
import com.youzan.mobile.zanlog.upload.DefaultCarmenUpload;
import com.youzan.mobile.zanlog.upload.QiNiUploader;
import com.youzan.mobile.zanlog.upload.Uploader;
import com.youzan.mobile.zanlog.upload.ZanLogUploader;
import com.youzan.mobile.zanlog.upload.entity.NeedUploadResponse;
import com.youzan.mobile.zanlog.upload.response.LoggerDefaultSubscriber;
import com.youzan.mobile.zanlog.util.FileUtils;
import com.youzan.mobile.zanlog.util.NetworkManager;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class Log {

    /**
     * Log priority levels.
     */
    public static final int VERBOSE = 2;

    /**
     * VERBOSE through ASSERT use the same values as android.util.Log, and NET sits above them at
     * 8; DiskLogPrinter keeps only values above DEBUG.
     */
    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int ASSERT = 7;

    public static final int NET = 8;


    /**
     * Every forwarding method and addLogPrinter go to whatever logger this holds at call time, so
     * printers added before setLogger stay with the replaced logger.
     */
    private static Logger logger = new DefaultLogger();

    /**
     * The two printer fields double as init's run-once guard; clearLogPrinters nulls them so init
     * can run again.
     */
    private static DiskLogPrinter diskPrinter = null;
    private static AndroidLogPrinter androidPrinter = null;

    /**
     * Handles the app info upload and the upload check; set eagerly to the default implementation.
     */
    private static Uploader.CarmenUploader carmenUploader = new DefaultCarmenUpload();

    private Log() {
    }

    public static void setLogger(@NonNull Logger logger) {
        Log.logger = logger;
    }

    public static void addLogPrinter(@NonNull LogPrinter printer) {
        logger.addPrinter(printer);
    }

    public static Logger getLogger() {
        return logger;
    }

    @SuppressWarnings("unused")
    public static void clearLogPrinters() {
        logger.clearLogPrinters();
        androidPrinter = null;
        diskPrinter = null;
    }

    public static void v(String tag, String message, Object... args) {
        logger.v(tag, message, args);
    }

    public static void d(String tag, String message, Object... args) {
        logger.d(tag, message, args);
    }

    public static void d(String tag, Object object) {
        logger.d(tag, object);
    }

    public static void e(String tag, String message, Object... args) {
        logger.e(tag, message, args);
    }

    public static void e(String tag, Throwable throwable, String message, Object... args) {
        logger.e(tag, throwable, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        logger.w(tag, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        logger.i(tag, message, args);
    }

    public static void wtf(String tag, String message, Object... args) {
        logger.wtf(tag, message, args);
    }

    public static void json(String tag, String json) {
        logger.json(tag, json);
    }

    public static void xml(String tag, String xml) {
        logger.xml(tag, xml);
    }

    public static void net(String tag, String message, Object... args) {
        logger.net(tag, message, args);
    }

    public static void sky(String eventKey, int eventType, String event, String message) {
        logger.sky(eventKey, eventType, event, message);
    }

    /**
     * Runs once: it returns early if either printer already exists. ConfigCenter is marked
     * initialised first, because backup, upload and log calls return immediately until it is.
     * Config is then copied (the disk printer's native writer and file header read it), printers
     * are added, network changes are watched, and optional backup starts. Finally the app info
     * upload begins, which leads on to the upload check.
     */
    public static void init(LogConfig logConfig) {
        if (diskPrinter != null || androidPrinter != null) {
            return;
        }
        ConfigCenter.getInstance().setInit(true);

        final Context appContext = logConfig.getContext().getApplicationContext();
        ConfigCenter configCenter = ConfigCenter.getInstance();
        configCenter.setContext(appContext);
        // The debuggable flag is read from the application info on each call, so console output
        // follows the installed build's flag.
        androidPrinter = new AndroidLogPrinter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // 只在Debug情况下打印
                return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        };
        configCenter.setDataGetter(logConfig.getDataGetter());
        configCenter.setDeviceId(logConfig.getDeviceId());
        configCenter.setOsVersion(logConfig.getOsVersion());
        configCenter.setHd(logConfig.isHd());
        configCenter.setAppVersion(logConfig.getAppVersion());
        configCenter.setMaxKeepDaily(logConfig.getMaxKeepDaily());
        configCenter.setMaxLogSizeMb(logConfig.getMaxLogSizeMb());
        configCenter.setDeviceName(logConfig.getDeviceName());
        diskPrinter = new DiskLogPrinter(logConfig.getContext());
        logger.addPrinter(diskPrinter);
        logger.addPrinter(androidPrinter);

        NetworkManager.getInstance().registerNetworChangeListener(appContext);

        if (logConfig.isAutoBackup()) {
            startAutoBackup();
        }

        uploadAppInfo();

        // 初始化sky配置
        SkyLogManager.get().init(configCenter.getContext());
    }

    private static void startAutoBackup() {
        if (!ConfigCenter.getInstance().isInit()) {
            return;
        }
        // The first tick fires at once on the io scheduler, then every five minutes; the
        // subscription is not kept, so ticks go on for the life of the process.
        Observable.interval(0, 5, TimeUnit.MINUTES, Schedulers.io()).subscribe(new LoggerDefaultSubscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                super.onNext(aLong);
                File logDir = new File(ConfigCenter.getInstance().getLogPath());
                File bkDir = new File(ConfigCenter.getInstance().getOriginDefaultLogPath(), "backup");
                // 清理过期日志
                if (!bkDir.exists()) {
                    bkDir.mkdirs();
                } else {
                    File[] bkFiles = bkDir.listFiles();
                    List<File> needDeleteFiles = new ArrayList<>();
                    for (File f : bkFiles) {
                        // Retention in milliseconds: with maxKeepDaily 7 this is 7 * 24L * 60 * 60
                        // * 1000 = 604,800,000. The 24L makes the product long, so large day
                        // counts don't overflow int.
                        if (System.currentTimeMillis() - f.lastModified() > ConfigCenter.getInstance().getMaxKeepDaily() * 24L * 60 * 60 * 1000) {
                            needDeleteFiles.add(f);
                        }
                    }
                    for (File f : needDeleteFiles) {
                        f.delete();
                    }
                }

                // Only regular files directly in the log directory are backed up, each under its
                // own name in bkDir.
                File[] files = logDir.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        File bk = new File(bkDir, f.getName());
                        if (bk.exists()) {
                            // A live file shorter than its backup is taken to have been cleared,
                            // so the old backup is kept under the first free numeric prefix. If
                            // 0a.log and 1a.log exist, i goes 1 then 2, and a.log's backup becomes
                            // 2a.log.
                            if (f.length() < bk.length()) {
                                // 数据被清理，重命名文件
                                File bkOld = new File(bkDir, "0" + f.getName());
                                int i = 0;
                                while (bkOld.exists()) {
                                    i++;
                                    bkOld = new File(bkDir, i + f.getName());
                                }
                                bk.renameTo(bkOld);
                            }
                        }

                        FileUtils.copy(f, new File(bkDir, f.getName()));
                    }
                }
            }
        });
    }

    /**
     * Empty string until init has created the disk printer, and again after clearLogPrinters.
     */
    public static String getDefaultLogPath() {
        return diskPrinter != null ? diskPrinter.getLogPath() : "";
    }

    /**
     * Parses pushed JSON into a NeedUploadResponse; parse errors and any other Throwable are
     * logged under tag LOG instead of being thrown.
     */
    public static void handleImContent(String content) {
        try {
            if (!ConfigCenter.getInstance().isInit()) {
                return;
            }
            Gson gson = new Gson();
            NeedUploadResponse needUploadResponse = gson.fromJson(content, NeedUploadResponse.class);
            uploadRequestedLog(needUploadResponse);
        } catch (Throwable e) {
            e("LOG", e, "handleNeedUploadMessage");
        }
    }

    private static void checkNeedUpload() {
        if (!ConfigCenter.getInstance().isInit()) {
            return;
        }
        // Asks the server whether logs are wanted and passes each response to uploadRequestedLog.
        carmenUploader.needUpload().subscribe(new LoggerDefaultSubscriber<NeedUploadResponse>() {

            @Override
            public void onNext(NeedUploadResponse resBody) {
                super.onNext(resBody);
                uploadRequestedLog(resBody);
            }
        });
    }

    private static void uploadRequestedLog(NeedUploadResponse resBody) {
        if (!ConfigCenter.getInstance().isInit()) {
            return;
        }
        if (resBody == null) {
            return;
        }
        // A request is ignored unless its device id and bundle id both equal this app's configured
        // device id and package name; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(resBody.getDeviceId(), ConfigCenter.getInstance().getDeviceId())
                || !TextUtils.equals(resBody.getBundleId(), ConfigCenter.getInstance().getPackageName())) {
            return;
        }
        if (!resBody.isNeedUpload()) {
            return;
        }
        Context context = ConfigCenter.getInstance().getContext();
        // The request's param selects which backup files to send, and its logId tags the upload.
        BackupFileInfo backupFileInfo = BackupFileInfo.getDefault(context).parseFilesJson(resBody.getParam());
        ZanLogUploader zanLogUploader = ZanLogUploader.newBuilder(context)
                .backupFileInfo(backupFileInfo)
                .logId(String.valueOf(resBody.getLogId()))
                .uploader(new QiNiUploader(context))
                .build();
        zanLogUploader.uploadLogFile().subscribe(new LoggerDefaultSubscriber());
    }

    public static void uploadAppInfo() {
        if (!ConfigCenter.getInstance().isInit()) {
            return;
        }
        // Both completion and error trigger checkNeedUpload, so the upload check runs whether or
        // not the app info upload succeeds.
        carmenUploader.uploadAppInfo()
                .subscribe(new LoggerDefaultSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        checkNeedUpload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkNeedUpload();
                    }
                });
    }

    public static void flush() {
        logger.flush();
    }

    /**
     * 往文件里写log
     */
    public static void log(int priority, String tag, String message, Throwable throwable) {
        // Before init the message is dropped, unlike the level methods above, which forward
        // without this check.
        if (!ConfigCenter.getInstance().isInit()) {
            return;
        }
        logger.log(priority, tag, message, throwable);
    }

    public static Uploader.CarmenUploader getCarmenUploader() {
        return carmenUploader;
    }
}
