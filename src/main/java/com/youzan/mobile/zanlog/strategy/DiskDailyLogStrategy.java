/*
 * Disk logging strategy that hands log text to the native LogWriter on a shared fixed thread pool
 * and serializes each write on the strategy instance. The Builder's build() creates the instance,
 * whose constructor initializes the writer once with the configured log directory, retention days
 * and size limit. During that setup the day's file name is recorded and a header line of account,
 * device model, network type and app version is queued as a write. Flushing goes straight to
 * LogWriter.
 */
package com.youzan.mobile.zanlog.strategy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youzan.mobile.zanlog.ZanLogThreadPool;
import com.youzan.mobile.zanlog.config.ConfigCenter;
import com.youzan.mobile.zanlog.util.LogUtils;
import com.youzan.mobile.zanlog.util.NetworkManager;
import com.youzan.mobile.zanloggercpp.LogWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 用于磁盘日志策略
 */
public class DiskDailyLogStrategy implements DiskLogStrategy {

    private static final String lineSeparator = System.getProperty("line.separator");

    private Context context;
    private String filePrefix;
    /**
     * Day-only pattern gives one file name per calendar date, such as ZanLogger-yyyy-MM-dd.csv.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Names of daily files whose header line has already been queued by this instance.
     */
    private Set<String> writtenFiles = new HashSet<>();

    private DiskDailyLogStrategy(Builder builder) {
        this.filePrefix = builder.filePrefix;
        this.context = builder.context;
        initLogWriter();
    }

    public static final class Builder {
        // 设置文件名前缀 + 日期
        private String filePrefix;
        private Context context;

        public Builder fileNamePrefix(String filePrefix) {
            this.filePrefix = filePrefix;
            return this;
        }

        public Builder context(Context context) {
            // Keeps the application context rather than the caller's; a null argument throws here.
            this.context = context.getApplicationContext();
            return this;
        }

        public DiskDailyLogStrategy build() {
            // A null or empty prefix falls back to "ZanLogger".
            if (TextUtils.isEmpty(filePrefix)) {
                filePrefix = "ZanLogger";
            }
            return new DiskDailyLogStrategy(this);
        }

    }

    @Override
    public void log(final int priority, String tag, final String message, Thread currentThread) {
        // Priority, tag and thread are ignored; only the message is written, and the call returns
        // before the write runs.
        ZanLogThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                writeLog(message);
            }
        });
    }

    @Override
    public String getLogPath() {
        return ConfigCenter.getInstance().getLogPath();
    }

    private String buildCommonInfo() {
        StringBuilder builder = new StringBuilder();
        // A missing account leaves the first field empty, so the header still has four
        // comma-separated fields.
        builder.append(!TextUtils.isEmpty(ConfigCenter.getInstance().getAccount()) ? ConfigCenter.getInstance().getAccount() : "")
                .append(",")
                .append(Build.MODEL)
                .append(",")
                .append(NetworkManager.getInstance().getNetworkType(context))
                .append(",")
                .append(LogUtils.getVersionName(context))
                .append(lineSeparator);
        return builder.toString();
    }

    /**
     * 写公共信息
     */
    @Override
    public void writeCommonInfo() {
        ZanLogThreadPool.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String commonInfo = buildCommonInfo();
                writeLog(commonInfo);
            }
        });
    }

    /**
     * 按照每日生成一个日志文件，并且指定文件名前缀
     */
    private File createLogFile () {
        File file = new File(ConfigCenter.getInstance().getLogPath());
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        String fileName = String.format("%s-%s.csv", filePrefix, dateFormat.format(date));
        File currentFile = new File(file, fileName);
        // Only the first sighting of a name queues the header.
        if (!writtenFiles.contains(currentFile.getName())) {
            writtenFiles.add(currentFile.getName());
            writeCommonInfo();
        }
        return currentFile;
    }

    private void writeLog(String message) {
        // The header write queued during init waits on this lock until LogWriter.init has
        // finished.
        synchronized (this) {
            LogWriter.write(message);
        }
    }

    private void initLogWriter() {
        synchronized (this) {
            LogWriter.Config config = new LogWriter.Config(context);
            // Only the directory of the dated file reaches LogWriter, not its name.
            config.logDir(createLogFile().getParent())
                    .expiredTime(ConfigCenter.getInstance().getMaxKeepDaily())
                    .sizeLimitMb(ConfigCenter.getInstance().getMaxLogSizeMb());
            LogWriter.init(config);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void flush() {
        // Writes still queued on the pool have not reached LogWriter yet and are not covered by
        // this flush.
        LogWriter.flush();
    }
}
