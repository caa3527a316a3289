package com.youzan.mobile.zanlog;

/**
 * Log输出器，负责对log进行输出
 * 例如输出到文件，或者输出到控制台
 *
 */
interface LogPrinter {

    /**
     * 是否可以处理这个优先级的log
     *
     * @param priority 优先级
     * @param tag      标签
     * @return 是否可以处理动作
     */
    boolean isLoggable(int priority, String tag);

    /**
     * 输出log方法
     *
     * @param level   等级
     * @param tag     标签
     * @param message 信息
     * @param thread  线程
     */
    void log(int level, String tag, String message, Thread thread);

    /**
     * 立刻进行文本等操作的物理写出
     */
    void flush();
}
