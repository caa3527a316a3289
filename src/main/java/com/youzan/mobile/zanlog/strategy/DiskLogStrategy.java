package com.youzan.mobile.zanlog.strategy;

/**
 * A strategy that writes to log files.
 */
public interface DiskLogStrategy extends LogStrategy {

    String getLogPath();

    void writeCommonInfo();
}
