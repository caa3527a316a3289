/*
 * Reads, writes and deletes the whole contents of one file whose path is set by setPath. setPath
 * must be called before the other methods, because each throws ClusterException on an empty path.
 * Reading returns the file's bytes as a string, or null when the file is missing or the read
 * fails. Writing creates missing parent directories and replaces the existing contents.
 */
package com.youzan.mobile.file;

import android.text.TextUtils;

import com.youzan.mobile.tools.ClusterException;
import com.youzan.mobile.tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileMethod {

    private String path;

    protected String getValue() throws ClusterException {
        if (TextUtils.isEmpty(path)) {
            throw new ClusterException("file path is null");
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from the file length and filled by a single read; numRead limits
            // the string to the bytes actually read.
            byte[] buffer = new byte[(int) file.length()];
            int numRead = inputStream.read(buffer);
            return new String(buffer, 0, numRead);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(inputStream);
        }
        return null;
    }

    protected void putValue(byte[] value) throws ClusterException {
        if (TextUtils.isEmpty(path)) {
            throw new ClusterException("file path should not be null");
        }
        if (value == null) {
            throw new ClusterException("value should not be null");
        }
        // The directory is everything before the last separator. If the path has no separator,
        // lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String dir = path.substring(0, path.lastIndexOf(File.separator));
        FileOutputStream outputStream = null;
        OutputStream bytes = null;
        try {
            // mkdirs creates every missing directory level on the way to dir.
            new File(dir).mkdirs();
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates the file, so a shorter value leaves none of the old
            // bytes behind.
            outputStream = new FileOutputStream(file);
            outputStream.write(value);
        } catch (IOException e) {
            // IO failures are logged and reported to the caller.
            e.printStackTrace();
            throw new ClusterException("failed to write file: " + e.getMessage());
        } finally {
            Util.closeQuietly(outputStream);
            Util.closeQuietly(bytes);
        }
    }

    protected boolean remove() throws ClusterException {
        if (TextUtils.isEmpty(path)) {
            throw new ClusterException("file path should not be null");
        }
        File file = new File(path);
        // Returns false when the file does not exist or deletion fails.
        return file.exists() && file.delete();
    }

    public FileMethod setPath(String path) {
        this.path = path;
        return this;
    }
}
