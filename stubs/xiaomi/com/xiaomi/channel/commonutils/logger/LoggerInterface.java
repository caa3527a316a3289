// Stand-in for the Xiaomi push SDK's log sink interface.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable throwable);
}
