/*
 * Checks FileStorage, which keeps one value per file path. A later put replaces the earlier value,
 * even one of another type, and objects read back as maps. Removal reports whether the file
 * existed, and missing files read as null or zero. Parent folders are created on write, and
 * writing to an empty path fails with ClusterException.
 */
package com.youzan.mobile.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.youzan.mobile.tools.ClusterException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsOneValuePerFile() throws Exception {
        String path = folder.getRoot() + "/store/user";
        FileStorage storage = FileStorage.get();

        storage.file(path).putInt(42);
        assertEquals(42, storage.file(path).getInt());
        // Writing an object to the same path replaces the int stored before.
        storage.file(path).putObject(Collections.singletonMap("name", "shop"));
        // Read back as a Map, the object keeps its key and value.
        Map<?, ?> read = storage.file(path).getObject(Map.class);
        assertEquals("shop", read.get("name"));

        assertTrue(storage.file(path).remove());
        // The second remove finds no file and returns false.
        assertFalse(storage.file(path).remove());
        // A removed file reads as null for a string.
        assertNull(storage.file(path).getString());
        // An empty path throws ClusterException when written to.
        assertThrows(ClusterException.class, () -> storage.file("").putString("x"));
    }

    @Test
    public void aValueGoesIntoNewNestedFolders() throws Exception {
        String path = folder.getRoot() + "/a/b/user";
        // Both folders a and b are created by this write.
        FileStorage.get().file(path).putString("shop");
        assertEquals("shop", FileStorage.get().file(path).getString());
    }

    @Test
    public void aMissingFloatReadsZero() throws Exception {
        // A file that was never written reads 0 for a float.
        assertEquals(0F, FileStorage.get().file(folder.getRoot() + "/none").getFloat(), 0F);
    }
}
