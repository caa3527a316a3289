/*
 * A LogDao test that inserts six rows with types 1 to 6 and signs sign1 to sign6. query(5) hands
 * out the five newest rows, newest first, each with its detail prefixed by a timestamp. delete()
 * then removes that batch, and query(0) still returns the one remaining oldest row.
 */
package com.youzan.zanlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogDaoTest {

    @Test
    public void keepsRowsAndHandsOutTheNewestFiveAsABatch() {
        LogDao dao = new LogDao(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 6; i++) {
            dao.insert(new LogBean("pay", i, "sign" + i, "event " + i));
        }
        assertEquals(6, dao.getCount());

        List<LogBean> batch = dao.query(5);
        assertEquals(5, batch.size());
        assertEquals(6, batch.get(0).getType());
        assertEquals("sign2", batch.get(4).getSign());
        // The stored detail is the given text prefixed with a formatted insert time.
        assertTrue(batch.get(0).getDetail().matches("time: \\d{4}-\\d\\d-\\d\\d [\\d:.]+ , detail: event 6"));

        dao.delete();
        List<LogBean> rest = dao.query(0);
        assertEquals(1, rest.size());
        assertEquals("sign1", rest.get(0).getSign());
    }
}
