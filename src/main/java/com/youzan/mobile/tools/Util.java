package com.youzan.mobile.tools;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    /**
     * Closes the stream if there is one; a failing close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
