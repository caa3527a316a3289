/*
 * Static front end for one process-wide NativeLogger. init builds it once from a Config under a
 * double-checked lock. write, flush and doBackup pass calls through to it, and each does nothing
 * or returns -1 until init has run. Config is a chaining builder whose values are copied into the
 * logger before its native setup starts.
 */
package com.youzan.mobile.zanloggercpp;

import android.content.Context;
import android.os.Looper;

import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;

public class LogWriter {

    private static NativeLogger logger;

    /**
     * Only the first call creates the logger, so later calls are ignored even with a different
     * Config. The native setup itself finishes later on the background thread that logger.init()
     * starts.
     */
    public static void init(Config config) {
        if (logger == null) {
            synchronized (LogWriter.class) {
                if (logger == null) {
                    logger = new NativeLogger(config.context);
                    logger.logDir = config.logDir;
                    logger.expiredDays = config.expiredDays;
                    logger.sizeLimitBytes = config.sizeLimitBytes;
                    logger.init();
                }
            }
        }
    }

    public static void write(String data){
        if (logger != null) {
            logger.write(data);
        }
    }

    public static void flush() {
        if (logger != null) {
            logger.flush();
        }
    }

    /**
     * Throws when called on the main thread. Returns -1 if init was never called, and otherwise
     * returns the native result for the JSON form of fileInfo.
     */
    public static int doBackup(BackupFileInfo fileInfo) {
        // 异步执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("backup action can not running in Main Thread!!!");
        }
        if (logger!=null){
            return logger.backup(fileInfo.toJson().toString());
        }
        return -1;
    }

    public static class Config {
        private Context context;
        private String logDir;
        private int expiredDays = 7;
        /**
         * The default is 180 MiB, which is 188,743,680 bytes and still fits in an int before
         * widening.
         */
        private long sizeLimitBytes = 180 * 1024 * 1024;

        public Config(Context context) {
            this.context = context;
        }

        public Config expiredTime(int expiredDays) {
            this.expiredDays = expiredDays;
            return this;
        }

        public Config logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Config sizeLimitKb(double size) {
            // Scales kilobytes to bytes and truncates the fraction, so 1.5 gives 1536 bytes.
            this.sizeLimitBytes = (long) (1024 * size);
            return this;
        }

        public Config sizeLimitMb(double size) {
            // Scales megabytes to bytes and truncates, so 2.5 gives 2,621,440 bytes.
            this.sizeLimitBytes = (long) (1024 * 1024 * size);
            return this;
        }

        public Config sizeLimit(long size) {
            this.sizeLimitBytes = size;
            return this;
        }

    }

}
