package com.youzan.mobile.zandeviceinfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU facts read from /proc and /sys.
 */
class CPUManager {

    /**
     * Current frequency of cpu0 in kHz, or "" when the kernel does not tell it.
     */
    static String getCurCpuFreq() {
        String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        return freq == null ? "" : freq.trim();
    }

    /**
     * Share of busy CPU time over 100 ms, e.g. "12.5%", or "" when /proc/stat cannot be read.
     */
    static String getCpuUsage() {
        long[] first = readCpuTimes();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long[] second = readCpuTimes();
        if (first == null || second == null || second[0] == first[0]) {
            return "";
        }
        double total = second[0] - first[0];
        double idle = second[1] - first[1];
        return String.format(Locale.US, "%.1f%%", (total - idle) * 100 / total);
    }

    static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * {total, idle} jiffies of the "cpu" line of /proc/stat.
     */
    private static long[] readCpuTimes() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return new long[]{total, Long.parseLong(fields[4])};
    }

    static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
