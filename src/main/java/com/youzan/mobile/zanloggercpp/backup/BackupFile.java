/*
 * Ordered list of files, written as a JSON array of absolute paths and read back by fromJson with
 * one path per element.
 */
package com.youzan.mobile.zanloggercpp.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BackupFile implements JsonSerializable {
    /**
     * Keeps insertion order, and adding the same path twice stores it twice.
     */
    private List<File> files;

    public BackupFile() {
        files = new ArrayList<>();
    }

    public static BackupFile fromJson(JSONArray jsonArray) {
        BackupFile file = new BackupFile();
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // If an element can't be read as a string, the JSONException ends the loop and the
                // paths already added remain.
                file.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return file;
    }

    public BackupFile add(String... file) {
        for (String path : file) {
            this.files.add(new File(path));
        }
        return this;
    }

    public BackupFile add(File... file) {
        this.files.addAll(Arrays.asList(file));
        return this;
    }

    public boolean isEmpty() {
        return files.isEmpty();
    }

    public int size() {
        return files.size();
    }

    @Override
    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        for (File file : files) {
            // Relative paths are resolved against the current working directory at this point.
            jsonArray.put(file.getAbsolutePath());
        }
        return jsonArray;
    }
}
