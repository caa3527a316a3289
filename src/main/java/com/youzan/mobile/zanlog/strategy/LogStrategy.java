package com.youzan.mobile.zanlog.strategy;

/**
 * Where and how one log line is written.
 */
public interface LogStrategy {

    void log(int priority, String tag, String message, Thread thread);

    void flush();
}
