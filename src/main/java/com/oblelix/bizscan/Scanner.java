/*
 * Reads the SMS provider and the call log, from a given time or in full, and stores each entry
 * through DbHelper.insert, which classifies it and drops repeats. scanAll runs both scans in one
 * transaction and returns how many new rows each added. Call entries become text such as "Missed
 * call, 0s", so they are scored by the same classifier as messages.
 */
package com.oblelix.bizscan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.Telephony;

public class Scanner {

    /** Scans SMS + call log since {@code sinceMillis}. Returns {sms, calls} counts of newly stored rows. */
    public static int[] scanAll(Context ctx, DbHelper db, long sinceMillis) {
        // The helper hands out the same database object, so the inserts inside the scans join this
        // transaction and are committed once.
        SQLiteDatabase w = db.getWritableDatabase();
        w.beginTransaction();
        int sms;
        int calls;
        try {
            sms = scanSms(ctx, db, sinceMillis);
            calls = scanCalls(ctx, db, sinceMillis);
            // Reached only if both scans return; an exception rolls back the rows of both. A
            // denied permission is caught inside each scan, which gives 0 and still commits.
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
        return new int[]{sms, calls};
    }

    public static int scanSms(Context ctx, DbHelper db, long sinceMillis) {
        int fresh = 0;
        // A sinceMillis of 0 or less means no filter, so every message is read.
        String sel = sinceMillis > 0 ? "date >= ?" : null;
        String[] args = sinceMillis > 0 ? new String[]{String.valueOf(sinceMillis)} : null;
        try (Cursor c = ctx.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                sel, args, "date DESC")) {
            // The provider may return no cursor, which counts as nothing found.
            if (c == null) return 0;
            while (c.moveToNext()) {
                String addr = c.getString(0);
                String body = c.getString(1);
                long date = c.getLong(2);
                // Repeats that fail in insert are not counted.
                if (db.insert("SMS", "Messages", addr, body, date)) fresh++;
            }
        } catch (SecurityException e) {
            // permission not granted
        }
        return fresh;
    }

    public static int scanCalls(Context ctx, DbHelper db, long sinceMillis) {
        int fresh = 0;
        String sel = sinceMillis > 0 ? CallLog.Calls.DATE + " >= ?" : null;
        String[] args = sinceMillis > 0 ? new String[]{String.valueOf(sinceMillis)} : null;
        try (Cursor c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
                        CallLog.Calls.DATE, CallLog.Calls.DURATION},
                sel, args, CallLog.Calls.DATE + " DESC")) {
            if (c == null) return 0;
            while (c.moveToNext()) {
                String num = c.getString(0);
                String name = c.getString(1);
                int type = c.getInt(2);
                long date = c.getLong(3);
                long dur = c.getLong(4);
                // Shows "name (number)" when the call log has a cached name, otherwise the number
                // alone.
                String label = name != null ? name + " (" + num + ")" : num;
                // Any call type other than these three is labelled "Call".
                String kind = type == CallLog.Calls.INCOMING_TYPE ? "Incoming"
                        : type == CallLog.Calls.OUTGOING_TYPE ? "Outgoing"
                        : type == CallLog.Calls.MISSED_TYPE ? "Missed" : "Call";
                String body = kind + " call, " + dur + "s";
                if (db.insert("CALL", "Phone", label, body, date)) fresh++;
            }
        } catch (SecurityException ignored) {}
        return fresh;
    }
}
