/*
 * Checks that DbHelper opens a version 1 database without losing rows, and that it stores a
 * repeated message only once within a minute.
 */
package com.oblelix.bizscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void versionOneStoreKeepsRowsActiveWithNoOverrideOrReminder() {
        // Builds the version 1 table by hand under DbHelper's file name, with no status, override
        // or reminder columns. Opening it through DbHelper must keep the row as active with no
        // reminder.
        SQLiteDatabase v1 = ctx.openOrCreateDatabase(DbHelper.DB, Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT, app TEXT, sender TEXT,"
                + " body TEXT, ts INTEGER, is_business INTEGER DEFAULT 0, score INTEGER DEFAULT 0, hash TEXT UNIQUE)");
        v1.execSQL("INSERT INTO items (sender, ts, is_business, hash) VALUES ('Acme', 1000, 1, 'h1')");
        v1.setVersion(1);
        v1.close();
        DbHelper.Item i = new DbHelper(ctx).queryCategory(true).get(0);
        assertEquals("Acme", i.sender);
        assertEquals(DbHelper.ACTIVE, i.status);
        assertEquals(0, i.remindAt);
    }

    @Test
    public void sameMessageWithinOneMinuteIsStoredOnce() {
        DbHelper db = new DbHelper(ctx);
        assertTrue(db.insert("SMS", "Messages", "Kim", "hi", 120_000));
        // At 179,999, which is 59,999 ms after the first copy, the message is refused. At 180,000,
        // a full minute later, it is stored again, leaving two active rows.
        assertFalse(db.insert("SMS", "Messages", "Kim", "hi", 179_999));
        assertTrue(db.insert("SMS", "Messages", "Kim", "hi", 180_000));
        assertEquals(2, db.counts()[0]);
    }
}
