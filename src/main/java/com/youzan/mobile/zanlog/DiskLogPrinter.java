/*
 * Disk printer that forwards every call to a DiskLogStrategy delegate and adds only a priority
 * filter. The Context constructor builds a CSV format strategy over a daily-file strategy bound to
 * the application context.
 */
package com.youzan.mobile.zanlog;

import android.content.Context;

import com.youzan.mobile.zanlog.strategy.CsvFormatStrategy;
import com.youzan.mobile.zanlog.strategy.DiskDailyLogStrategy;
import com.youzan.mobile.zanlog.strategy.DiskLogStrategy;

/**
 * 磁盘log输出端口
 */
public class DiskLogPrinter implements DiskLogStrategy, LogPrinter {
    private DiskLogStrategy delegate;

    @Override
    public void writeCommonInfo() {
        delegate.writeCommonInfo();
    }

    public DiskLogPrinter(DiskLogStrategy logStrategy) {
        this.delegate = logStrategy;
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public boolean isLoggable(final int priority, String tag) {
        // Keeps priorities above DEBUG (3), so INFO 4, WARN 5, ERROR 6, ASSERT 7 and NET 8 pass,
        // while VERBOSE and DEBUG are dropped.
        return priority > Log.DEBUG;
    }

    @Override
    public String getLogPath() {
        return delegate.getLogPath();
    }

    @Override
    public void log(int level, String tag, String message, Thread thread) {
        delegate.log(level, tag, message, thread);
    }

    public DiskLogPrinter(Context context) {
        DiskLogStrategy strategy = CsvFormatStrategy.newBuilder()
                .logStrategy(DiskDailyLogStrategy.newBuilder()
                        .context(context.getApplicationContext())
                        .build()
                ).build();
        delegate = strategy;
    }
}
