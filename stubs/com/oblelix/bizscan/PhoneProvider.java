package com.oblelix.bizscan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's SMS (content://sms) and call-log (content://call_log/calls) providers,
 * which Robolectric lacks. Rows live in an in-memory SQLite table per authority and are only what
 * was inserted.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers one provider for each authority that Scanner reads. */
    public static void register() {
        Robolectric.buildContentProvider(PhoneProvider.class).create("sms");
        Robolectric.buildContentProvider(PhoneProvider.class).create("call_log");
    }

    /** Adds a row, given as column and value pairs, through the content resolver. */
    public static void add(Context ctx, Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
        }
        ctx.getContentResolver().insert(uri, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (address TEXT, body TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE call_log (number TEXT, name TEXT, type INTEGER, date INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(uri.getAuthority(), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getAuthority(), null, values));
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
