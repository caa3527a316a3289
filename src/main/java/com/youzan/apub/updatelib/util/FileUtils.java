package com.youzan.apub.updatelib.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or folder at path with everything in it.
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
