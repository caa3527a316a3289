/*
 * Reads and deletes cached byte blobs kept as files in one directory, each file named by
 * CacheKeys.toKey of the caller's key. open creates the directory if needed and returns null when
 * it cannot be created or is not a directory. get deletes and ignores files past their age limit.
 */
package com.youzan.mobile.zanuploader.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

final class FileCache implements CacheStore {
    public String directory;

    public static FileCache open(String directory) {
        FileCache cache = new FileCache();
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        if (!dir.isDirectory()) {
            return null;
        }
        cache.directory = directory;
        return cache;
    }

    @Override public byte[] get(String key) {
        int r = 0;
        byte[] buffer = null;
        FileInputStream fin = null;
        File file = new File(directory, CacheKeys.toKey(key));
        try {
            // A missing file reports lastModified 0, so it counts as expired and get returns null
            // without opening anything.
            if (isExpired(file)) {
                file.delete();
                return null;
            }
            buffer = new byte[(int) file.length()];
            fin = new FileInputStream(file);
            r = fin.read(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // r stays 0 when opening or reading throws, and reading into a zero-length buffer also
        // returns 0, so both an I/O error and an empty file yield null.
        return r == 0 ? null : buffer;
    }

    @Override public void remove(String key) {
        new File(directory, CacheKeys.toKey(key)).delete();
    }

    // entries expire 48 hours after their last modification
    private boolean isExpired(File file) {
        return file.lastModified() + 172800000L < new Date().getTime();
    }
}
