/*
 * Works the same way as DownloadScheduler in a separate class: a lazily created singleton that
 * posts tasks to the Handler given to init and runs background tasks one at a time on a single
 * worker thread with an unbounded queue. init must be called before runMain.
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
public class Scheduler {
    private Handler handler;
    private Executor executor = new ThreadPoolExecutor(1, 1,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private static class InstanceHolder {
        private static final Scheduler instance = new Scheduler();
    }

    public static Scheduler get() {
        return InstanceHolder.instance;
    }

    public void init(Handler handler){
        this.handler = handler;
    }

    public void runMain(Runnable task) {
        handler.post(task);
    }

    public void runWoker(Runnable task) {
        executor.execute(task);
    }

    private Scheduler() {
    }
}
