/*
 * In-memory tree of files to include in a backup, keyed by entry name. Each value is either a
 * BackupFile, written as a JSON array of paths, or a nested BackupDir, written as a JSON object.
 * toJson and fromJson convert the whole tree to and from nested JSON recursively.
 */
package com.youzan.mobile.zanloggercpp.backup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupDir implements JsonSerializable {

    /**
     * Because this is a HashMap, the output key order is unspecified. Adding a name already
     * present replaces the earlier entry, whether it was a file or a directory.
     */
    private Map<String, JsonSerializable> entries;

    public BackupDir() {
        entries = new HashMap<>();
    }

    /**
     * Values that are neither arrays nor objects are skipped. Any exception, including a null
     * argument, ends parsing and returns the entries read so far, which may be an empty dir.
     */
    public static BackupDir fromJson(JSONObject json) {
        BackupDir dir = new BackupDir();
        try {
            Iterator<String> keys = json.keys();
            JSONArray jsonArray;
            while (keys.hasNext()) {
                String key = keys.next();
                Object object = json.get(key);
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                    dir.addFile(key, BackupFile.fromJson(jsonArray));
                } else if (object instanceof JSONObject) {
                    JSONObject child = (JSONObject) object;
                    dir.addDir(key, BackupDir.fromJson(child));
                }
            }
        } catch (Exception ignored) {
        }
        return dir;
    }

    public BackupDir addDir(String dirName, BackupDir dir) {
        entries.put(dirName, dir);
        return this;
    }

    public BackupDir addFile(String dirName, BackupFile file) {
        entries.put(dirName, file);
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, JsonSerializable> entry : entries.entrySet()) {
            String dirName = entry.getKey();
            JsonSerializable value = entry.getValue();
            try {
                // A failed put drops only that entry; the rest are still written.
                json.put(dirName, value.toJson());
            } catch (JSONException ignored) {

            }
        }
        return json;
    }
}
