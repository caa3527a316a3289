/*
 * Routes update-flow events between the library's workers and app listeners through
 * LocalBroadcastManager, using three in-process actions: check results (CHECK_RESULT_STATE),
 * download progress, and user decisions (the UPDATE_STATE action). Each send method packs values
 * into Intent extras under fixed keys, and the receivers built here read back those same keys, so
 * renaming a key means changing both the sender and its receiver. Listener receivers are kept in
 * one map keyed by the caller's tag, so registering a tag again replaces its old receiver, and
 * cancelRegisterByTag removes it. The decision receiver is registered by the worker's init and
 * hands cancel reports, downloads and installs to background schedulers. The tag-based methods are
 * synchronized on the single instance.
 */
package com.youzan.apub.updatelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.HashMap;

public class UpdateEventCenter {


    /**
     * Response-type codes carried in "result_response_type" on the check-result action. No code is
     * 0, which is the read default, so an intent without that extra triggers no listener callback.
     */
    public static final int STATE_NEW_VERSION = 1;

    public static final int STATE_EXCEPTION = 2;

    public static final int STATE_NO_VERSION = 3;

    public static final int STATE_NEW_VERSION_FOR_PAGE = 4;

    /**
     * Status codes carried in the "status" extra of the update-state action. CANCEL_UPDATE equals
     * the getIntExtra default of 0, so a state intent that lacks "status" is handled as a cancel.
     */
    public static final int CANCEL_UPDATE = 0;

    public static final int SURE_DOWN = 1;

    public static final int SURE_INSTALL = 2;


    /**
     * Holder idiom: the JVM initializes this nested class once, on the first call to get(), so one
     * instance is created lazily without explicit locking.
     */
    private static class EventCenterHolder {
        private static UpdateEventCenter instance = new UpdateEventCenter();
    }

    public static UpdateEventCenter get() {
        return EventCenterHolder.instance;

    }

    private UpdateEventCenter() {

    }

    /**
     * Maps each tag to the receiver registered through registerCheckResult or registerDownEvent.
     * Both methods share this map, so using one tag for a check listener and then a download
     * listener unregisters the check listener.
     */
    private HashMap<String, BroadcastReceiver> receivers = new HashMap<>();

    /**
     * Registers the receiver for the events sent by sendCancelUpdateEvent, sendSureDownEvent and
     * sendSureInstallEvent. It is not stored in the receivers map, so cancelRegisterByTag cannot
     * reach it.
     */
    void registerStateReceiver(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("status", 0);
                // A missing package id reads as 0 and is passed on unchanged.
                final int packageId = intent.getIntExtra("result_packageid", 0);
                if (status == CANCEL_UPDATE) {
                    // Reporting runs as a Scheduler task, not inside onReceive, which
                    // LocalBroadcastManager calls on the main thread.
                    Scheduler.get().runWoker(new Runnable() {
                        @Override
                        public void run() {
                            ReportWorker worker = new ReportWorker(UpdateManagerWorker.get().getServer(), UpdateManagerWorker.get().getShare());
                            worker.reportCancel(packageId);
                        }
                    });
                } else if (status == SURE_DOWN) {
                    final String version = intent.getStringExtra("result_version");
                    final String url = intent.getStringExtra("result_file_url");
                    // Report data for this package and version is prepared in the same task, just
                    // before the download, so the two steps always run in that order.
                    DownloadScheduler.get().runWoker(new Runnable() {
                        @Override
                        public void run() {
                            ReportWorker reportWorker = new ReportWorker(UpdateManagerWorker.get().getServer(), UpdateManagerWorker.get().getShare());
                            reportWorker.prepareReportData(packageId, version);
                            DownWorker w = new DownWorker(UpdateManagerWorker.get().getServer(), UpdateManagerWorker.get().getShare());
                            w.download(packageId, version, url);
                        }
                    });

                } else if (status == SURE_INSTALL) {
                    String apkPath = intent.getStringExtra("apk_path");
                    String version = intent.getStringExtra("result_version");
                    // No scheduler hop is needed here, because install queues its own work on
                    // Scheduler.
                    UpdateManagerWorker.get().install(packageId, version, apkPath);
                }
            }
        };
        // This action must match the one used by the send*Event methods below, or their broadcasts
        // reach no receiver.
        IntentFilter filter = new IntentFilter("com.youzan.mobile.update.UPDATE_STATE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    /**
     * Exception, progress and success all use one download action, and registerDownEvent tells
     * them apart by which extras are present. An exception intent carries only the Throwable,
     * stored as Serializable.
     */
    void sendDownloadException(Context context, Throwable e) {
        Intent intent = new Intent("com.youzan.mobile.update.DOWNLAOD");
        intent.putExtra("result_exception", e);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    void sendDownloadProgress(Context context, long progress, long total) {
        Intent intent = new Intent("com.youzan.mobile.update.DOWNLAOD");
        intent.putExtra("result_download_progress", progress);
        intent.putExtra("result_download_total", total);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * An unknown tag is a no-op. LocalBroadcastManager.getInstance resolves to the application
     * context, so any Context from the same app reaches the receiver that was registered.
     */
    public synchronized void cancelRegisterByTag(Context context, String tag) {

        BroadcastReceiver receiver = receivers.get(tag);
        if (receiver == null) {
            return;
        }
        receivers.remove(tag);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    void sendDownloadSucceed(Context context, String apkPath) {
        Intent intent = new Intent("com.youzan.mobile.update.DOWNLAOD");
        intent.putExtra("apk_path", apkPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Unregisters any earlier receiver under this tag, then registers one that maps each response
     * type to a listener callback. The new-version callbacks fire only when the notify delay has
     * passed or the intent asks to ignore the delay. Otherwise the result is dropped and the
     * listener gets no call.
     */
    public synchronized void registerCheckResult(final Context context, final UpdateListener listener, String tag) {
        BroadcastReceiver receiver = receivers.get(tag);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                int response_type = intent.getIntExtra("result_response_type", 0);
                if (response_type == STATE_NEW_VERSION) {
                    int packageId = intent.getIntExtra("result_packageid", 0);
                    String description = intent.getStringExtra("result_description");
                    String file_url = intent.getStringExtra("result_file_url");
                    String version = intent.getStringExtra("result_version");
                    // Defaults to true, so an intent without this extra skips the delay check. The
                    // short send overloads always set false.
                    boolean ignoreDelay = intent.getBooleanExtra("result_ignore_delay", true);
                    int updateType = intent.getIntExtra("result_update_type", 0);
                    // Example: the new version was first opened at t=1000 with a delay of 5000.
                    // Before t=6000, a result with ignore_delay false calls no listener method.
                    if (UpdateManagerWorker.get().isNotifyDelayPassed(context) || ignoreDelay)
                        listener.hasNewVersion(packageId, description, file_url, version, updateType);
                } else if (response_type == STATE_NEW_VERSION_FOR_PAGE) {
                    int packageId = intent.getIntExtra("result_packageid", 0);
                    String description = intent.getStringExtra("result_description");
                    String file_url = intent.getStringExtra("result_file_url");
                    String version = intent.getStringExtra("result_version");
                    boolean ignoreDelay = intent.getBooleanExtra("result_ignore_delay", true);
                    int updateType = intent.getIntExtra("result_update_type", 0);
                    String pageName = intent.getStringExtra("result_page_name");
                    if (UpdateManagerWorker.get().isNotifyDelayPassed(context) || ignoreDelay)
                        listener.hasNewVersionForPage(packageId, description, file_url, version, updateType, pageName);
                } else if (response_type == STATE_EXCEPTION) {
                    // Reads null when the extra is absent, and that null is passed straight to
                    // onError.
                    Throwable e = (Throwable) intent.getSerializableExtra("result_exception");
                    listener.onError(e);
                } else if (response_type == STATE_NO_VERSION) {
                    listener.noUpdate();
                }

            }
        };
        // The map entry is stored before registration, so a later call with the same tag finds and
        // replaces this receiver.
        receivers.put(tag, receiver);
        IntentFilter filter = new IntentFilter("CHECK_RESULT_STATE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    /**
     * Uses the same replace-by-tag pattern as registerCheckResult. The branch order matters: an
     * exception is checked first, then a progress value of -1 marks success.
     */
    public synchronized void registerDownEvent(Context context, final DownListener listener, String tag) {
        BroadcastReceiver receiver = receivers.get(tag);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener == null) return;
                Throwable e = (Throwable) intent.getSerializableExtra("result_exception");
                if (e != null) {
                    listener.onError(e);
                } else {
                    // sendDownloadSucceed puts no progress extra, so it reads -1 and goes to
                    // succeed. Example: progress 512 and total 2048 give listener.progress(512,
                    // 2048).
                    long progress = intent.getLongExtra("result_download_progress", -1);
                    if (progress == -1) {
                        String apkPath = intent.getStringExtra("apk_path");
                        listener.succeed(new File(apkPath));
                    } else {
                        long total = intent.getLongExtra("result_download_total", -1);
                        listener.progress(progress, total);
                    }
                }
            }
        };
        receivers.put(tag, receiver);
        IntentFilter filter = new IntentFilter("com.youzan.mobile.update.DOWNLAOD");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    /**
     * Handled by the receiver from registerStateReceiver, which reports the cancel on Scheduler.
     */
    public void sendCancelUpdateEvent(Context context, int packageId) {
        Intent intent = new Intent("com.youzan.mobile.update.UPDATE_STATE");
        intent.putExtra("status", CANCEL_UPDATE);
        intent.putExtra("result_packageid", packageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * The Throwable travels as a Serializable extra, and the check receiver passes it to
     * listener.onError.
     */
    public void sendCheckResultForException(Context context, Throwable e) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_EXCEPTION);
        intent.putExtra("result_exception", e);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This overload always writes result_ignore_delay as false, so the receiver applies the delay
     * check through isNotifyDelayPassed.
     */
    public void sendCheckResultForNewVersion(Context context, int packageId, String description, String file_url, String versionName, int updateType) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_NEW_VERSION);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_description", description);
        intent.putExtra("result_file_url", file_url);
        intent.putExtra("result_version", versionName);
        intent.putExtra("result_update_type", updateType);

        intent.putExtra("result_ignore_delay", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendCheckResultForNewVersionPage(Context context, int packageId, String description, String file_url, String versionName, int updateType, String pageName) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_NEW_VERSION_FOR_PAGE);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_description", description);
        intent.putExtra("result_file_url", file_url);
        intent.putExtra("result_version", versionName);
        intent.putExtra("result_update_type", updateType);

        intent.putExtra("result_page_name", pageName);
        intent.putExtra("result_ignore_delay", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries only the response type, which leads to listener.noUpdate().
     */
    public void sendCheckResultForNoVersion(Context context) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_NO_VERSION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Received by registerStateReceiver, which prepares report data and then downloads fileUrl on
     * DownloadScheduler.
     */
    public void sendSureDownEvent(Context context, int packageId,String versionName, String fileUrl) {
        Intent intent = new Intent("com.youzan.mobile.update.UPDATE_STATE");
        intent.putExtra("status", SURE_DOWN);
        intent.putExtra("result_file_url", fileUrl);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_version", versionName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * apkPath is read back under "apk_path" and passed to UpdateManagerWorker.install.
     */
    public void sendSureInstallEvent(Context context, int packageId, String versionName, String apkPath) {
        Intent intent = new Intent("com.youzan.mobile.update.UPDATE_STATE");
        intent.putExtra("status", SURE_INSTALL);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_version", versionName);
        intent.putExtra("apk_path", apkPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * isDelayNotify is written to result_ignore_delay, so passing true makes the receiver notify
     * whatever the delay. Passing false behaves like the short overload.
     */
    public void sendCheckResultForNewVersion(Context context, int packageId, String description, String file_url, String versionName, int updateType, boolean isDelayNotify) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_NEW_VERSION);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_description", description);
        intent.putExtra("result_file_url", file_url);
        intent.putExtra("result_version", versionName);
        intent.putExtra("result_update_type", updateType);

        intent.putExtra("result_ignore_delay", isDelayNotify);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same delay handling as the seven-argument overload, plus the page name for
     * hasNewVersionForPage.
     */
    public void sendCheckResultForNewVersionPage(Context context, int packageId, String description, String file_url, String versionName, int updateType, String pageName, boolean isDelayNotify) {
        Intent intent = new Intent("CHECK_RESULT_STATE");
        intent.putExtra("result_response_type", STATE_NEW_VERSION_FOR_PAGE);
        intent.putExtra("result_packageid", packageId);
        intent.putExtra("result_description", description);
        intent.putExtra("result_file_url", file_url);
        intent.putExtra("result_version", versionName);
        intent.putExtra("result_update_type", updateType);

        intent.putExtra("result_page_name", pageName);
        intent.putExtra("result_ignore_delay", isDelayNotify);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
