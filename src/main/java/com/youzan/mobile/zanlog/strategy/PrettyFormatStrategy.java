/*
 * Writes each message to logcat as a box: a top rule, a thread row, a dotted divider, one row per
 * message line and a bottom rule, all at one priority and tag. It keeps no state and buffers
 * nothing, so flush has nothing to do.
 */
package com.youzan.mobile.zanlog.strategy;

import com.youzan.mobile.zanlog.Log;

/**
 * Console output: each message in a box, headed by its thread.
 */
public class PrettyFormatStrategy implements LogStrategy {

    private static final String TOP = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM = "└────────────────────────────────────────────────────────";
    private static final String LEFT = "│ ";

    private PrettyFormatStrategy() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message, Thread thread) {
        // logcat knows no NET level: network lines go out as INFO.
        int level = priority == Log.NET ? Log.INFO : priority;
        android.util.Log.println(level, tag, TOP);
        android.util.Log.println(level, tag, LEFT + "Thread: " + (thread == null ? "" : thread.getName()));
        android.util.Log.println(level, tag, MIDDLE);
        // String.valueOf turns a null message into "null". Splitting on newlines gives each line
        // its own prefixed row, so the left border stays unbroken.
        for (String line : String.valueOf(message).split("\n")) {
            android.util.Log.println(level, tag, LEFT + line);
        }
        android.util.Log.println(level, tag, BOTTOM);
    }

    @Override
    public void flush() {
    }

    public static class Builder {
        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy();
        }
    }
}
