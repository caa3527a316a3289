/*
 * The logging contract covers printer registration, level methods that take a format string and
 * args, JSON and XML pretty-printing, sky events and flush.
 */
package com.youzan.mobile.zanlog;

import java.util.List;

/**
 * Formats each call and hands it to the printers that accept its priority and tag.
 */
public interface Logger {

    void addPrinter(LogPrinter printer);

    List<LogPrinter> getPrinters();

    void clearLogPrinters();

    void v(String tag, String message, Object... args);

    void d(String tag, String message, Object... args);

    /**
     * Takes any object, arrays included, and DefaultLogger prints an array's elements rather than
     * its identity.
     */
    void d(String tag, Object object);

    void i(String tag, String message, Object... args);

    void w(String tag, String message, Object... args);

    void e(String tag, String message, Object... args);

    void e(String tag, Throwable throwable, String message, Object... args);

    void wtf(String tag, String message, Object... args);

    void json(String tag, String json);

    void xml(String tag, String xml);

    void net(String tag, String message, Object... args);

    void sky(String eventKey, int eventType, String event, String message);

    void flush();

    /**
     * In DefaultLogger this is the common sink that every level method leads to, and the throwable
     * may be null.
     */
    void log(int priority, String tag, String message, Throwable throwable);
}
