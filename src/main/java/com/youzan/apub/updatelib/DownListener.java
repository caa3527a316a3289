/*
 * Receives one download's progress counts and how it ends: an error or the saved file.
 */
package com.youzan.apub.updatelib;

import java.io.File;

public interface DownListener {

    void onError(Throwable throwable);

    void progress(long current, long total);

    void succeed(File file);
}
