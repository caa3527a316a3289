/*
 * Initialises LogWriter on a temporary log folder, writes two lines and flushes, then checks that
 * today's file holds them byte for byte. A BackupFileInfo asks for today and for a date with no
 * file, plus one extra file under the key crash. doBackup is called twice: on the test's own
 * thread it throws a RuntimeException, and on a separate worker thread it returns 0. The zip then
 * holds just the daily file and crash/crash.txt.
 */
package com.youzan.mobile.zanloggercpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.youzan.mobile.zanloggercpp.backup.BackupFile;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;
import com.youzan.mobile.zanloggercpp.util.DateUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheDailyFileAndBacksUpChosenDatesAndFiles() throws Exception {
        File logDir = folder.newFolder("logs");
        File extra = folder.newFile("crash.txt");
        Files.write(extra.toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        LogWriter.init(new LogWriter.Config(RuntimeEnvironment.getApplication()).logDir(logDir.getPath()));

        LogWriter.write("time,level,tag\n");
        LogWriter.write("12:00,I,main\n");
        LogWriter.flush();

        File daily = new File(logDir, "ZanLogger-" + DateUtil.getDate() + ".csv");
        assertEquals("time,level,tag\n12:00,I,main\n", new String(Files.readAllBytes(daily.toPath()), StandardCharsets.UTF_8));

        File zip = new File(folder.getRoot(), "out/backup.zip");
        // 2000-01-01 has no log file here, so it adds no zip entry.
        BackupFileInfo info = new BackupFileInfo(zip).addLogDate(DateUtil.getDate(), "2000-01-01")
                .addFile("crash", new BackupFile().add(extra));
        assertThrows(RuntimeException.class, () -> LogWriter.doBackup(info));
        // Starts at 1, so reading 0 shows doBackup's own result.
        AtomicInteger result = new AtomicInteger(1);
        Thread worker = new Thread(() -> result.set(LogWriter.doBackup(info)));
        worker.start();
        worker.join();

        assertEquals(0, result.get());
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals(2, zipFile.size());
            assertEquals("time,level,tag\n12:00,I,main\n", read(zipFile, daily.getName()));
            // Extra files sit in a folder named after their key.
            assertEquals("boom", read(zipFile, "crash/crash.txt"));
        }
    }

    private static String read(ZipFile zipFile, String name) throws Exception {
        try (InputStream in = zipFile.getInputStream(zipFile.getEntry(name))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
