/*
 * Read-and-delete access to byte values stored under string keys.
 */
package com.youzan.mobile.zanuploader.upload;

interface CacheStore {

    byte[] get(String key);

    void remove(String key);
}
