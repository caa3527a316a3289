/*
 * Writes each reply as Gson JSON into a file in the FileCache folder, named by the MD5 of
 * "path|sign|compressed". It reads replies by asking the FileCache for the composite key.
 */
package com.youzan.mobile.zanuploader.upload;

import com.google.gson.Gson;
import com.youzan.mobile.zanuploader.http.response.QiniuResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Qiniu replies kept on disk (FileCache, 48 h) per file path, sign and compression, so an
 * unchanged file is not uploaded twice.
 */
final class ResponseDiskCache {
    private final FileCache store;
    private final Gson gson = new Gson();

    private ResponseDiskCache(FileCache store) {
        this.store = store;
    }

    static ResponseDiskCache getInstance(String dir) {
        // A null dir, or FileCache.open returning null, gives a null cache, so callers must check
        // for null.
        FileCache store = dir == null ? null : FileCache.open(new File(dir, "response_cache").getPath());
        return store == null ? null : new ResponseDiskCache(store);
    }

    /**
     * For example, path /a.jpg, sign s1 and compressed true give "/a.jpg|s1|true". A compressed
     * and an uncompressed upload of the same file therefore get separate entries.
     */
    private static String key(String path, String sign, boolean compressed) {
        return path + "|" + sign + "|" + compressed;
    }

    void putResponse(String path, String sign, QiniuResponse response, boolean compressed) {
        File file = new File(store.directory, CacheKeys.toKey(key(path, sign, compressed)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(gson.toJson(response).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write deletes the partial file, so no truncated JSON is left to be read
            // later.
            file.delete();
        }
    }

    QiniuResponse getResponse(String path, String sign, boolean compressed) {
        byte[] data = store.get(key(path, sign, compressed));
        // A miss returns null, and a hit is decoded from UTF-8 JSON into a QiniuResponse.
        return data == null ? null : gson.fromJson(new String(data, StandardCharsets.UTF_8), QiniuResponse.class);
    }
}
