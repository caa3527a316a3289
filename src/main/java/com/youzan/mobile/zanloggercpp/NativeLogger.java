/*
 * Java side of the native log writer: it holds the native handle and puts a ready flag in front of
 * the native calls. init opens the log on a background thread while holding lock. write blocks on
 * lock until ready is set, so early entries wait for setup instead of being dropped, while flush
 * and backup simply skip. Each write checks whether more than a day has passed since the current
 * file's start and, if so, closes the native file and carries on in a freshly named one.
 */
package com.youzan.mobile.zanloggercpp;

import android.content.Context;

import com.youzan.mobile.zanloggercpp.util.DateUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class NativeLogger {
    /**
     * False while the handle is being opened or the file is being rotated; write waits on lock for
     * it, other calls return early.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final Object lock = new Object();
    String logDir;
    int expiredDays = 7;
    long sizeLimitBytes = 180 * 1024 * 1024;
    private long todayStartMillis;
    String logFileName;
    /**
     * Stays 0 until nativeInit returns. Every method that needs it treats a non-positive value as
     * not initialised.
     */
    private long handle;

    static {
        System.loadLibrary("zanlogger");
    }

    NativeLogger(Context context) {
        context.getApplicationContext();
    }

    private void rotateFile() {
        // Clearing ready before the swap makes flush and backup skip while it runs, and writers
        // that test ready during it wait on lock.
        ready.set(false);
        refreshFileName();
        nativeCloseAndRenew(handle, logFileName);
        synchronized (lock) {
            ready.set(true);
            lock.notifyAll();
        }
    }

    /**
     * Records midnight of the current day as the rotation reference and builds the file name from
     * the current date.
     */
    private void refreshFileName() {
        todayStartMillis = DateUtil.getTodayZeroTimeStamp();
        logFileName = "ZanLogger-" + DateUtil.getDate() + ".csv";
    }

    /**
     * Returns -1 rather than blocking when there is no handle or a rotation is in progress.
     */
    int backup(String file) {
        if (handle <= 0) return -1;
        if (!ready.get()) {
            return -1;
        }
        return nativeDoBackup(handle, file);
    }

    void flush() {
        if (handle <= 0) return;
        if (!ready.get()) {
            return;
        }
        nativeFlush(handle);
    }

    void init() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            ready.set(false);
                            refreshFileName();
                            // logDir, expiredDays and sizeLimitBytes must be set before init(), as
                            // LogWriter.init does.
                            handle = nativeInit(logDir, logFileName,
                                    expiredDays, sizeLimitBytes);
                            ready.set(true);
                            lock.notifyAll();
                        } catch (Throwable e) {
                            ready.set(true);
                            lock.notifyAll();
                        }

                    }
                }
            }).start();
        } catch (Throwable e) {
        }

    }

    void write(String data) {
        if (!ready.get()) {
            synchronized (lock) {
                // The loop re-checks ready after each wakeup. If the wait is interrupted, this
                // entry is dropped.
                while (!ready.get()){
                    try {
                        lock.wait();
                    }catch (Throwable e){
                        return;
                    }
                }
            }

        }
        if (handle <= 0) return;
        // Example: with todayStartMillis at midnight, a write at 00:00:00.001 the next day is
        // 86,400,001 ms later, so the file rotates; the recursive call then sees the refreshed
        // start and writes normally.
        if (System.currentTimeMillis() - todayStartMillis > 24 * 3600 * 1000) {
            rotateFile();
            write(data);
            return;
        }
        try {
            // Encodes the text with the platform default charset.
            nativeWrite(handle, data.getBytes());
        } catch (Throwable e) {
        }
    }


    private native long nativeInit(String logPath, String logFileName, int expiredDays, long sizeLimitBytes);

    private synchronized native long nativeWrite(long handle, byte[] byteData);

    private native long nativeGetFileSize(long handle);

    private native void nativeCloseAndRenew(long handle, String file);

    private native int nativeFlush(long handle);

    private native int nativeDoBackup(long handle, String file);
}
