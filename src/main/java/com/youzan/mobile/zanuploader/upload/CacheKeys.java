/*
 * Turns any string into a fixed-length name of 32 lowercase hex characters, so it can serve as a
 * cache file name.
 */
package com.youzan.mobile.zanuploader.upload;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class CacheKeys {

    /**
     * A file-name-safe key: the hex MD5 of the given key.
     */
    static String toKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte gives the unsigned value with a leading zero, so -1 gives "ff"
                // and 5 gives "05".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so the checked exception is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
