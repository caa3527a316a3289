/*
 * Console printer that passes every log and flush call to a LogStrategy, by default a
 * PrettyFormatStrategy built with its builder defaults.
 */
package com.youzan.mobile.zanlog;

import com.youzan.mobile.zanlog.strategy.LogStrategy;
import com.youzan.mobile.zanlog.strategy.PrettyFormatStrategy;

/**
 * Log printer implementation, be used to print to console.
 */
public class AndroidLogPrinter implements LogPrinter {
    private final LogStrategy logStrategy;

    public AndroidLogPrinter() {
        LogStrategy strategy = PrettyFormatStrategy.newBuilder().build();

        logStrategy = strategy;
    }

    @Override
    public void flush() {
        logStrategy.flush();
    }

    @Override
    public void log(int level, String tag, String message, Thread thread) {
        logStrategy.log(level, tag, message, thread);
    }

    public AndroidLogPrinter(LogStrategy logStrategy) {
        this.logStrategy = logStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }
}
