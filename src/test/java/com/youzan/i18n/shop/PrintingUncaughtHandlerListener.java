package com.youzan.i18n.shop;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: gives the test JVM the default handler an Android process has, so a crash
 * handler that hands on to the previous one (growinganalytics) prints a background thread's
 * exception instead of ending the JVM.
 */
public class PrintingUncaughtHandlerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
