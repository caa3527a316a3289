/*
 * Keeps one shared scheduler that posts tasks to the Handler given to init and runs background
 * tasks on a single worker thread, so worker tasks execute one at a time in the order they were
 * submitted. init must be called before runMain, because handler stays null until then.
 */
package com.youzan.apub.updatelib;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 是用于调度下载，主要作用是作为Handler执行线程与执行下载任务的线程
 */
public class DownloadScheduler {
    private Handler handler;
    /**
     * One core thread, one maximum thread and an unbounded queue mean extra tasks wait in the
     * queue instead of being rejected.
     */
    private Executor executor = new ThreadPoolExecutor(1, 1,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private static class InstanceHolder {
        private static final DownloadScheduler instance = new DownloadScheduler();
    }

    public static DownloadScheduler get() {
        return InstanceHolder.instance;
    }

    public void init(Handler handler) {
        this.handler = handler;
    }

    public void runMain(Runnable task) {
        handler.post(task);
    }

    public void runWoker(Runnable task) {
        executor.execute(task);
    }

    private DownloadScheduler() {
    }
}
