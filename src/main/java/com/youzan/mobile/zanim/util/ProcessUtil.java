/*
 * Reads the process command line from /proc/self/cmdline and caches it as the process name,
 * loading it at most once under the class lock.
 */
package com.youzan.mobile.zanim.util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;

public class ProcessUtil {

    private static boolean nameLoaded;
    private static String processName;

    /**
     * Returns the first index in the array holding value, or -1 if none does.
     */
    private static int indexOf(byte[] array, final int start, final int end, byte value) {
        for (int i=0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static String readCmdline() throws IOException {
        // Only the first 64 bytes are read, so a longer command line is cut at that length.
        final byte [] cmdline = new byte [64];

        boolean needClose = false;

        FileInputStream fis = new FileInputStream("/proc/self/cmdline");
        try {
            // a failed read closes the stream quietly, any later failure does not
            needClose = true;
            int length =  fis.read(cmdline);
            needClose = false;

            int null0 = indexOf(cmdline, 0, length, (byte)0);
            // The name ends at the first NUL byte; if there is none, or it sits at index 0, all
            // bytes read are used, so "com.app:push" followed by NUL gives "com.app:push".
            String cmd = new String(cmdline, 0, null0 > 0 ? null0 : length);
            return cmd;
        } finally {
            close(fis, needClose);
        }
    }

    public static void close(Closeable closeable, boolean quietly) throws IOException {
        if (closeable != null) {
            if (quietly) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // swallow
                }
            } else {
                closeable.close();
            }
        }
    }

    @Nullable
    public static synchronized String getProcessName() {
        if (!nameLoaded) {
            // The flag is set before reading, so a failed read is not retried and the method keeps
            // returning null.
            nameLoaded = true;
            try {
                processName = readCmdline();
            } catch (IOException t) {
                // swallow
            }
        }
        return processName;
    }
}
