/*
 * Keeps scanned SMS and call entries in one SQLite table named items. insert classifies each entry
 * as it is stored and relies on a UNIQUE hash column to drop repeats. A user override column and a
 * status column (active or archived) are combined in the queries, so lists and counts use the
 * user's choice when set and only show active rows. Reminders and deletes act on single rows by
 * id.
 */
package com.oblelix.bizscan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB = "bizscan.db";
    /**
     * Raising this number makes onUpgrade run on existing databases.
     */
    public static final int VERSION = 2;

    // user override: -1 = none (use auto is_business), 0 = force personal, 1 = force business
    public static final int NO_OVERRIDE = -1;
    /**
     * Values of the status column; only ACTIVE rows are listed or counted.
     */
    public static final int ACTIVE = 0, ARCHIVED = 1;

    // Effective business flag: user choice wins over auto classification.
    private static final String EFF_BIZ =
            "(CASE WHEN user_biz>=0 THEN user_biz ELSE is_business END)";

    public DbHelper(Context ctx) { super(ctx, DB, null, VERSION); }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE hash makes a second insert of the same key fail; columns with defaults are
        // left for later updates to set.
        db.execSQL("CREATE TABLE items ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "source TEXT,"            // SMS or CALL
                + "app TEXT,"               // Messages / Phone
                + "sender TEXT,"
                + "body TEXT,"
                + "ts INTEGER,"
                + "is_business INTEGER DEFAULT 0,"
                + "user_biz INTEGER DEFAULT -1,"
                + "status INTEGER DEFAULT 0,"   // 0 active, 1 archived
                + "remind_at INTEGER DEFAULT 0,"
                + "score INTEGER DEFAULT 0,"
                + "hash TEXT UNIQUE)");
        db.execSQL("CREATE INDEX idx_ts ON items(ts)");
        db.execSQL("CREATE INDEX idx_biz ON items(is_business)");
        db.execSQL("CREATE INDEX idx_status ON items(status)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // For databases older than version 2 it adds the three columns with the same defaults as
        // onCreate, so existing rows read as no override, active and no reminder.
        if (oldV < 2) {
            db.execSQL("ALTER TABLE items ADD COLUMN user_biz INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE items ADD COLUMN status INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE items ADD COLUMN remind_at INTEGER DEFAULT 0");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_status ON items(status)");
        }
    }

    public boolean insert(String source, String app, String sender, String body, long ts) {
        // The time is cut to whole minutes, so the same source, sender and body within one minute
        // give one key; for example ts 120000 and 179999 both give 2.
        String key = source + "|" + sender + "|" + body + "|" + (ts / 60000);
        // Only the 32-bit hash is stored, so any row whose hash already exists is rejected as a
        // repeat.
        String hash = Integer.toHexString(key.hashCode());
        Classifier.Result r = Classifier.classify(sender, body, app);
        ContentValues v = new ContentValues();
        v.put("source", source);
        v.put("app", app);
        v.put("sender", sender == null ? "" : sender);
        v.put("body", body == null ? "" : body);
        v.put("ts", ts);
        v.put("is_business", r.isBusiness ? 1 : 0);
        v.put("score", r.score);
        v.put("hash", hash);
        // A UNIQUE violation throws here; any exception returns false, so true means a new row was
        // stored.
        try { return getWritableDatabase().insertOrThrow("items", null, v) >= 0; }
        catch (Exception dup) { return false; }
    }

    public List<Item> queryCategory(boolean business) {
        List<Item> out = new ArrayList<>();
        // The WHERE clause is built only from constants and the boolean, so no user text enters
        // the SQL.
        String where = "WHERE status=" + ACTIVE + " AND " + EFF_BIZ + "=" + (business ? "1 " : "0 ");
        // Column 6 is the effective flag, so Item.isBusiness reflects the override; rows come
        // newest first, up to 1000.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id,source,app,sender,body,ts," + EFF_BIZ + ",score,status,remind_at FROM items "
                + where + "ORDER BY ts DESC LIMIT 1000", null);
        while (c.moveToNext()) {
            Item i = new Item();
            i.id = c.getLong(0);
            i.source = c.getString(1);
            i.app = c.getString(2);
            i.sender = c.getString(3);
            i.body = c.getString(4);
            i.ts = c.getLong(5);
            i.isBusiness = c.getInt(6) == 1;
            i.score = c.getInt(7);
            i.status = c.getInt(8);
            i.remindAt = c.getLong(9);
            out.add(i);
        }
        c.close();
        return out;
    }

    public int[] counts() {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*), SUM(" + EFF_BIZ + ") FROM items WHERE status=" + ACTIVE, null);
        int tot = 0, biz = 0;
        // Returns {total, business}; both stay 0 when no row comes back.
        if (c.moveToFirst()) { tot = c.getInt(0); biz = c.getInt(1); }
        c.close();
        return new int[]{tot, biz};
    }

    /** Mark a message business (1), personal (0), or clear the override (-1). */
    public void setUserBiz(long id, int val) {
        ContentValues v = new ContentValues(); v.put("user_biz", val);
        getWritableDatabase().update("items", v, "id=?", new String[]{String.valueOf(id)});
    }

    public void archive(long id) {
        // Archiving keeps the row and its hash, so later scans do not store the message again.
        ContentValues v = new ContentValues(); v.put("status", ARCHIVED);
        getWritableDatabase().update("items", v, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteItem(long id) {
        // Deleting also removes the hash, so a later scan that covers the same time can store the
        // entry again.
        getWritableDatabase().delete("items", "id=?", new String[]{String.valueOf(id)});
    }

    public void setReminder(long id, long whenMillis) {
        // A value above 0 is shown as a reminder time in the list.
        ContentValues v = new ContentValues(); v.put("remind_at", whenMillis);
        getWritableDatabase().update("items", v, "id=?", new String[]{String.valueOf(id)});
    }

    public void clear() { getWritableDatabase().execSQL("DELETE FROM items"); }

    /**
     * Row holder filled by queryCategory, where isBusiness is the effective flag rather than the
     * automatic one.
     */
    public static class Item {
        public long id, ts, remindAt;
        public String source, app, sender, body;
        public boolean isBusiness;
        public int score, status;
    }
}
