/*
 * Checks the Database key-value store: chained typed puts, reads by key with defaults, a key
 * overwritten by a value of another type, and removal that reports whether the key was present.
 */
package com.youzan.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void storesTypedValuesByKeyInTheClusterTable() throws Exception {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());

        // Each put returns the database, so puts chain, and the last one overwrites count with the
        // string 4.
        db.putString("name", "shop").putInt("count", 3).putBoolean("on", true).putLong("at", 1L << 40)
                .putFloat("ratio", 1.5f).putString("count", "4");

        assertEquals("shop", db.getString("name", null));
        // The string 4 stored under count still reads back as the int 4.
        assertEquals(4, db.getInt("count", 0));
        assertTrue(db.getBoolean("on", false));
        // 1 << 40 lies beyond the int range, so this checks that longs are kept whole.
        assertEquals(1L << 40, db.getLong("at", 0));
        assertEquals(1.5f, db.getFloat("ratio", 0f), 0f);
        // A value of another type, or an empty one, reads as the default.
        assertEquals(7, db.getInt("ratio", 7));
        db.putString("empty", "");
        assertEquals("none", db.getString("empty", "none"));

        assertTrue(db.remove("name"));
        // A second removal finds nothing and returns false.
        assertFalse(db.remove("name"));
        assertEquals("gone", db.getString("name", "gone"));
    }
}
