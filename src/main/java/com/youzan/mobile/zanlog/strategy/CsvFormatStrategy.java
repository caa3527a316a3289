/*
 * Decorates another disk strategy: each call becomes one CSV row of timestamp, level, tag, thread
 * name and message, ended by the platform line separator, and that row is handed to the wrapped
 * strategy as its message. Flush, path and common-info calls go straight through to the wrapped
 * strategy. The builder must set that strategy before build, since a null one only fails at the
 * first call.
 */
package com.youzan.mobile.zanlog.strategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns each call into one CSV line (time, level, tag, thread, message) for the disk strategy.
 */
public class CsvFormatStrategy implements DiskLogStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Indexed by priority, with the first two slots empty, so 2 to 7 give V to A and 8 gives NET.
     * For example, priority 4 writes "I", and priority 9 falls outside the table and is written as
     * "9".
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A", "NET"};

    private final DiskLogStrategy logStrategy;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private CsvFormatStrategy(Builder builder) {
        this.logStrategy = builder.logStrategy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message, Thread thread) {
        String level = priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority);
        String time;
        // SimpleDateFormat is not thread-safe and this one instance is shared by every caller, so
        // formatting is serialized on it.
        synchronized (dateFormat) {
            time = dateFormat.format(new Date());
        }
        String line = time + "," + level + "," + escape(tag) + "," + escape(thread == null ? "" : thread.getName())
                + "," + escape(message) + NEW_LINE;
        logStrategy.log(priority, tag, line, thread);
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // CSV quoting: a value with a comma, quote or newline is wrapped in quotes with inner
        // quotes doubled, so a"b,c becomes "a""b,c".
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    @Override
    public void flush() {
        logStrategy.flush();
    }

    @Override
    public String getLogPath() {
        return logStrategy.getLogPath();
    }

    @Override
    public void writeCommonInfo() {
        logStrategy.writeCommonInfo();
    }

    public static class Builder {
        private DiskLogStrategy logStrategy;

        public Builder logStrategy(DiskLogStrategy logStrategy) {
            this.logStrategy = logStrategy;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(this);
        }
    }
}
