/*
 * Finds downloaded APKs cached under external-cache/update/version. checkFileDownloaded calls
 * createVersionDir, which creates the directories as a side effect. It then looks for a file named
 * by the MD5 hex of the md5 argument plus ".apk".
 */
package com.youzan.apub.updatelib.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class VersionFileUtils {

    public static final String UPDATE = "update";

    /**
     * 检查文件是否存在
     *
     * @return 文件, 为null或检查不存在需要去下载
     */
    public static File checkFileDownloaded(Context context, String md5, String version) {
        File dir = createVersionDir(context, version);
        if (dir != null && dir.exists()) {
            // The name hashes the md5 argument's own characters, so the file is stored under an
            // MD5 of that string rather than under the string itself.
            String md5File = MD5Util.getMD5(md5.getBytes()) + ".apk";
            if (TextUtils.isEmpty(md5File))
                md5File = version + ".apk";
            File file = new File(dir, md5File);
            // A zero-length file counts as not downloaded, so the caller fetches it again.
            if (file.exists() && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    @Nullable
    public static File createVersionDir(@NonNull Context context, @NonNull String version) {
        File root = getExternalCacheRoot(context);
        if (root == null) {
            return null;
        }

        File updateDir = new File(root, UPDATE);
        // mkdir creates one level only, so update is made before the version directory, and either
        // failure gives null.
        if (!updateDir.exists() && !updateDir.mkdir()) {
            return null;
        }
        File versionDir = new File(updateDir, version);
        if (!versionDir.exists() && !versionDir.mkdir()) {
            return null;
        }
        return versionDir;
    }

    @Nullable
    public static String getVersionDir(@NonNull Context context, @NonNull String version) {
        if (getExternalCacheRoot(context) == null)
            return null;
        // Builds the same path as createVersionDir as a string, without creating any directory.
        return String.valueOf(getExternalCacheRoot(context)) + File.separator + UPDATE
                + File.separator + version;
    }

    @Nullable
    private static File getExternalCacheRoot(@NonNull Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, which every
        // caller here checks.
        return context.getExternalCacheDir();
    }
}
