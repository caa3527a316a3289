/*
 * Public entry point that holds an upload config and starts, lists and cancels upload jobs by
 * delegating to UploadProcessManage and the QiniuUploader singleton. Each upload method first
 * pushes its config into that singleton through initConfig, so the config of the most recent call
 * is the one in effect. Jobs can run through an Android service, block on the caller's thread, or
 * run on the io scheduler with listener results on the main thread. They can also be returned as
 * an Observable or sent through a Tencent video uploader. bindClient, bindStatistics and setDebug
 * change state shared by all instances.
 */
package com.youzan.mobile.zanuploader.upload;

import android.content.Context;
import android.content.Intent;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.tencent.TXUploadListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Zan Uploader
 */

public class ZanUploader {
    public static final String LOG_TAG = "ZanUploader";
    public static final String UPLOAD_ADDRESS = "https://upload.qiniup.com";
    public static final String UPLOAD_HOST = "upload.qiniup.com";
    public static boolean IS_DEBUG = false;
    public static final String BROADCASTER_ACTION = "com.youzan.mobile.zanuploader.UploadStatusReceiver";
    /**
     * Static, so bindStatistics on any instance replaces the hook for every instance.
     */
    static UploadStatistics statistics;

    public static String getBroadcastAction() {
        return BROADCASTER_ACTION;
    }

    /**
     * Every call returns a new instance holding the given config reference; client and statistics
     * bindings stay shared across instances.
     */
    public static ZanUploader getUploader(ZanUploadConfig config) {
        ZanUploader uploader = new ZanUploader();
        uploader.config = config;
        return uploader;
    }

    public static void setDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    private ZanUploadConfig config;

    public ZanUploader bindClient(OkHttpClient client) {
        // The client is stored in the QiniuUploader singleton, so it affects uploads started from
        // any ZanUploader, including the requests made by uploadSync.
        QiniuUploader.getInstance().bindClient(client);
        return this;
    }

    /**
     * 绑定上传结果统计
     */
    public ZanUploader bindStatistics(UploadStatistics statistics) {
        ZanUploader.statistics = statistics;
        return this;
    }

    /**
     * 取消所有上传
     */
    public void cancelAllUpload() {
        UploadProcessManage.cancelAll();
    }

    /**
     * 取消上传任务
     */
    public void cancelUpload(UploadJob job) {
        UploadProcessManage.removeJob(job);
    }

    /**
     * 获取上传进度
     */
    public Observable<UploadProgressEvent> getProgressObservable() {
        return UploadEventBus
            .getInstance()
            .observe(UploadProgressEvent.class);
    }

    /**
     * 获取通过service上传的任务
     */
    public UploadJob getServiceUploadJob() {
        // Returns the job of the first process, in list order, whose isStarted is true, or null
        // when the list is null, empty or has no started process.
        List<UploadProcess> processes = UploadProcessManage.getProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (UploadProcess process : processes) {
                if (process.isStarted()) {
                    return process.getUploadJob();
                }
            }
        }
        return null;
    }

    /**
     * 获取当前 config
     */
    public ZanUploadConfig getUploadConfig() {
        return this.config;
    }

    /**
     * 获取当前执行的上传任务
     */
    public List<UploadJob> getUploadingJobs() {
        List<UploadJob> jobList = new ArrayList<>();
        List<UploadProcess> processes = UploadProcessManage.getProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (UploadProcess process : processes) {
                // Every tracked process's job is added, started or not; the returned list is new,
                // so changing it does not alter the manager's list.
                jobList.add(process.getUploadJob());
            }
        }
        return jobList;
    }

    /**
     * 七牛上传服务
     * @param uploadJob {@link UploadJob}
     */
    public void serviceUpload(Context ctx, UploadJob uploadJob) {
        // Config is set before the service starts so its uploads use it; the job is passed as the
        // upload_job extra, so UploadJob must be a type putExtra accepts.
        QiniuUploader.getInstance().initConfig(config);
        Intent intent = new Intent(ctx, QiniuUploadService.class);
        intent.putExtra("upload_job", uploadJob);
        ctx.startService(intent);
    }

    /**
     * 在当前线程直接同步阻塞直到上传完毕，不自动切换线程
     * @param uploadJob {@link UploadJob}
     */
    public List<QiNiuUploadResponse> syncUpload(UploadJob uploadJob) throws Exception {
        QiniuUploader.getInstance().initConfig(config);
        // Any exception from syncUpload reaches the caller through the throws clause.
        List<QiNiuUploadResponse> responses = UploadProcessManage
            .addProcess(uploadJob)
            .syncUpload();
        return responses;
    }

    /**
     * 上传方式一，使用传统{@link UploadListener}方式
     * @param uploadJob {@link UploadJob}
     * @param listener {@link UploadListener}
     */
    public void upload(UploadJob uploadJob, UploadListener listener) {
        QiniuUploader.getInstance().initConfig(config);
        // Network work subscribes on Schedulers.io, and results are observed on the Android main
        // thread before reaching the listener.
        UploadProcessManage
            .addProcess(uploadJob)
            .uploadSubscribeOn(Schedulers.io())
            .uploadObserveOn(AndroidSchedulers.mainThread())
            .upload(listener);
    }

    /**
     * 上传方式二，使用{@link Observable}指定线程start触发
     * @param uploadJob {@link UploadJob}
     */
    public Observable<QiNiuUploadResponse> uploadAsObservable(UploadJob uploadJob) {
        QiniuUploader.getInstance().initConfig(config);
        // createProcess is used here, where upload and syncUpload use addProcess.
        return UploadProcessManage
            .createProcess(uploadJob)
            .uploadSubscribeOn(Schedulers.io())
            .uploadObserveOn(AndroidSchedulers.mainThread())
            .createUploadObservable();
    }

    /**
     * 上传方式三，使用{@link Observable}指定线程start触发
     * @param uploadJob {@link UploadJob}
     * @param subscribeScheduler {@link rx.Observable#subscribeOn(Scheduler)}
     * @param observeScheduler {@link rx.Observable#observeOn(Scheduler)}
     */
    public Observable<QiNiuUploadResponse> uploadAsObservable(UploadJob uploadJob,
        Scheduler subscribeScheduler,
        Scheduler observeScheduler) {
        QiniuUploader.getInstance().initConfig(config);
        // Same as the single-argument form, except the caller chooses both schedulers.
        return UploadProcessManage
            .createProcess(uploadJob)
            .uploadSubscribeOn(subscribeScheduler)
            .uploadObserveOn(observeScheduler)
            .createUploadObservable();
    }

    /**
     * 视频上传
     * @param uploadJob {@link UploadJob}
     * @param uploadListener {@link TXUploadListener}
     */
    public void uploadVideoFile(UploadJob uploadJob, TXUploadListener uploadListener) {
        QiniuUploader.getInstance().initConfig(config);
        // Video goes through createTencentUploader and uploadMedia, yet initConfig still runs
        // first, so this call also replaces the singleton's config.
        UploadProcessManage
            .createTencentUploader(uploadJob)
            .uploadMedia(uploadListener);
    }
}
