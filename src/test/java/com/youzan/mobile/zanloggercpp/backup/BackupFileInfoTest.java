/*
 * Checks the default backup request from getDefault: seven log dates including today, and a zip in
 * a backup folder under the zanLogger external files dir. Also checks that toJson output parses
 * back to the same JSON. Last, parseFilesJson on a bare file tree keeps only the array entries,
 * shrugs off text that is not JSON, and leaves earlier dates alone.
 */
package com.youzan.mobile.zanloggercpp.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youzan.mobile.zanloggercpp.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BackupFileInfoTest {

    @Test
    public void defaultSelectsTheLastSevenDaysIntoAZipUnderExternalFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        BackupFileInfo info = BackupFileInfo.getDefault(app)
                .addFile("db", new BackupFile().add("/data/a.db", "/data/b.db"))
                .addDir("prefs", new BackupDir().addFile("shared", new BackupFile().add("/data/p.xml")));

        File zip = info.getBackupFile();
        assertEquals(new File(app.getExternalFilesDir("zanLogger"), "backup"), zip.getParentFile());
        // The name is the package, an underscore, digits and _log.zip.
        assertTrue(zip.getName().matches("com\\.youzan\\.i18n\\.shop_\\d+_log\\.zip"));
        assertEquals(7, info.getLogFileDates().size());
        assertTrue(info.getLogFileDates().contains(DateUtil.getDate()));

        // The request the native backup reads survives a round trip through parseFilesJson.
        JSONObject json = info.toJson();
        BackupFileInfo parsed = new BackupFileInfo(zip).parseFilesJson(json.toString());
        // Equal JSON means parseFilesJson restores everything toJson writes, starting from a fresh
        // info with the same zip.
        assertEquals(json.toString(), parsed.toJson().toString());
    }

    @Test
    public void parseFilesJsonReadsABareTreeAndKeepsTheDates() throws Exception {
        BackupFileInfo info = new BackupFileInfo(new File("/tmp/x.zip")).addLogDate("2024-01-02")
                .parseFilesJson("{\"logs\":[\"/data/l.txt\"],\"skipped\":1}")
                .parseFilesJson("not json");

        JSONObject json = info.toJson();
        assertEquals(new HashSet<>(Arrays.asList("2024-01-02")), info.getLogFileDates());
        assertEquals("/data/l.txt", json.getJSONObject("files").getJSONArray("logs").getString(0));
        // Only logs remains in files: the numeric skipped entry is dropped, and the "not json"
        // call changed nothing.
        assertEquals(1, json.getJSONObject("files").length());
    }
}
