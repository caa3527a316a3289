/*
 * Receives an update check's outcome: no update, an app-wide version, a version tied to one page
 * name, or an error.
 */
package com.youzan.apub.updatelib;

public interface UpdateListener {

    void noUpdate();

    void hasNewVersion(int packageId, String description, String fileUrl, String version, int updateType);

    void hasNewVersionForPage(int packageId, String description, String fileUrl, String version, int updateType, String pageName);

    void onError(Throwable throwable);
}
