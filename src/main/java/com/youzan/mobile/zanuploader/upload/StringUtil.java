/*
 * Emptiness check that accepts null: null and "" are empty, and " " is not.
 */
package com.youzan.mobile.zanuploader.upload;

final class StringUtil {

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
