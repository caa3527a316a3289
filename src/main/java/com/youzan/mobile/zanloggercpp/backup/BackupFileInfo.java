/*
 * Describes one backup request: the zip file to write, the set of log dates whose files to
 * include, extra files in a BackupDir tree, and an auto-delete flag. Callers build it with the
 * chaining add methods or from JSON through parseFilesJson. toJson produces the object passed to
 * the native backup, with the keys backupFile, logs and files.
 */
package com.youzan.mobile.zanloggercpp.backup;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.mobile.zanloggercpp.util.DateUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupFileInfo implements JsonSerializable {
    private BackupDir rootDir;
    private File backupFile;
    /**
     * A set, so repeated dates collapse and their order in the JSON is unspecified.
     */
    private HashSet<String> logDates;
    private boolean autoDelete = true;

    public BackupFileInfo(File backupFile) {
        this.backupFile = backupFile;
        logDates = new HashSet<>();
        rootDir = new BackupDir();
    }

    public static BackupFileInfo getDefault(Context context) {
        // The zip goes under the app's external files directory "zanLogger" as
        // backup/<package>_<millis>_log.zip. The default request also covers the last seven days
        // of logs.
        File backupFile = new File(context.getExternalFilesDir("zanLogger"),
                "backup/" + context.getPackageName() + "_" + System.currentTimeMillis() + "_log.zip");
        BackupFileInfo fileInfo = new BackupFileInfo(backupFile);
        return fileInfo.addLogDate(7);
    }


    public BackupFileInfo addDir(String name, BackupDir dir) {
        this.rootDir.addDir(name, dir);
        return this;
    }

    public BackupFileInfo addFile(String name, BackupFile file) {
        this.rootDir.addFile(name, file);
        return this;
    }

    // 日期是日志的文件名
    public BackupFileInfo addLogDate(String... logDates) {
        this.logDates.addAll(Arrays.asList(logDates));
        return this;
    }

    /**
     * Adds offsetDays dates counting back from now, one day (86,400,000 ms) per step. For example,
     * 3 adds today, yesterday and the day before; zero or a negative value adds nothing.
     */
    public BackupFileInfo addLogDate(int offsetDays) {
        Date today = new Date();
        long time = today.getTime();
        for (int i = 0; i < offsetDays; i++) {
            String date = DateUtil.getLogDate(time);
            this.logDates.add(date);
            time -= 3600 * 24 * 1000;
        }
        return this;
    }

    public BackupFileInfo autoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
        return this;
    }

    public void delete() {
        if (backupFile.exists()) {
            backupFile.delete();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public File getBackupFile() {
        return backupFile;
    }

    @SuppressWarnings("WeakerAccess")
    public HashSet<String> getLogFileDates() {
        // Returns a copy, so changes by the caller don't reach this object.
        return new HashSet<String>(logDates);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isAutoDelete() {
        return autoDelete;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("backupFile", backupFile.getAbsolutePath());
            json.put("logs", new JSONArray(logDates));
            json.put("files", rootDir.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Empty or null input leaves the object unchanged. With a "files" key, the tree comes from
     * that value, and "logs", if present, replaces the dates. Without it, the whole object is read
     * as the tree and the dates stay. A "files" value that isn't an object yields an empty tree.
     */
    public BackupFileInfo parseFilesJson(String json) {
        if (TextUtils.isEmpty(json))
            return this;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("files")) {
                rootDir = BackupDir.fromJson(jsonObject.optJSONObject("files"));
                if (jsonObject.has("logs")) {
                    // Clearing first makes "logs" replace the dates rather than add to them. A
                    // read error partway through leaves only the dates read so far.
                    logDates.clear();
                    JSONArray objArray = jsonObject.optJSONArray("logs");
                    String log;
                    if (objArray != null) {
                        for (int i = 0; i < objArray.length(); i++) {
                            log = objArray.getString(i);
                            logDates.add(log);
                        }
                    }
                }
            } else {
                rootDir = BackupDir.fromJson(jsonObject);
            }
        } catch (JSONException ignored) {

        }
        return this;
    }

}
