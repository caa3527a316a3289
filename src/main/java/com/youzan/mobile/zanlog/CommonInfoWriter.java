/*
 * Singleton that asks each disk printer attached to the current Log logger to write its common
 * info block; null entries and other printer types are skipped.
 */
package com.youzan.mobile.zanlog;

import java.util.List;

/**
 * 用于重写公共数据
 */

public class CommonInfoWriter {

    public static CommonInfoWriter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final CommonInfoWriter INSTANCE = new CommonInfoWriter();
    }

    private CommonInfoWriter() {

    }

    public void writeCommonInfo() {
        Logger logger = Log.getLogger();
        List<LogPrinter> logPrinters = logger.getPrinters();
        if (logPrinters == null || logPrinters.size() == 0) {
            return;
        }
        for (int i = 0; i < logPrinters.size(); i++) {
            LogPrinter printer = logPrinters.get(i);
            if (printer == null) {
                continue;
            }
            if (printer instanceof DiskLogPrinter) {
                ((DiskLogPrinter) printer).writeCommonInfo();
            }
        }
    }

}
