/*
 * Writes the given files and folders into one zip archive. zipFolder opens the output and calls
 * addToZip for each input, with the input's parent directory as root and its name as the path.
 * Entries are therefore named relative to each input's own parent. addToZip recurses through
 * folders, copies files in 4 KB chunks and writes a directory entry only for an empty folder.
 */
package com.youzan.mobile.zanlog.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static void addToZip(String root, String path,
                                 ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) {
            return;
        }

        // root ends with a separator, so root + path rebuilds the disk path while only path
        // becomes the entry name. For example, root /data/logs/ with path a.log gives entry a.log.
        File f = new File(root + path);
        if (f.isFile()) {
            ZipEntry zipEntry = new ZipEntry(path);
            FileInputStream fileInputStream = new FileInputStream(f);
            try {
                zipOutputStream.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = fileInputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, len);
                }
                zipOutputStream.closeEntry();
            } finally {
                fileInputStream.close();
            }
        } else {
            String fileList[] = f.list();
            if (fileList.length <= 0) {
                // Only an empty folder gets its own entry, marked as a directory by the trailing
                // separator. A non-empty folder shows up through its children's paths.
                ZipEntry zipEntry = new ZipEntry(path + File.separator);
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }

            //如果有子文件夹
            for (int i = 0; i < fileList.length; i++) {
                // Each child path extends path, so the entries keep the folder structure, for
                // example logs/day1/a.log.
                addToZip(root, path + File.separator + fileList[i], zipOutputStream);
            }
        }
    }

    public static void zipFolder(File targetFile, File... logFiles) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(targetFile));
            for (File logFile : logFiles) {
                String parentDir = logFile.getParent() + File.separator;
                String logFileName = logFile.getName();
                addToZip(parentDir, logFileName, out);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets no signal. The archive then
            // holds only the entries written before the error.
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // finish writes the zip's central directory before close. A failure here is
                    // also only printed.
                    out.finish();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
