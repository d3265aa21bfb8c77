package com.rd.xpkuisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.xpkuisdk.theme.MvInfo;

/**
 * The MV themes downloaded so far, by their zip url, so that the list finds the folder a theme was
 * unpacked into.
 */
public final class MvInfoStore {
    private static MvInfoStore instance;
    private SQLiteOpenHelper helper;

    private MvInfoStore() {
    }

    public static synchronized MvInfoStore getInstance() {
        if (instance == null) {
            instance = new MvInfoStore();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (helper == null) {
            helper = new OneTableDatabase(context, "mv.db",
                    "CREATE TABLE mv (url TEXT PRIMARY KEY, image TEXT, name TEXT, path TEXT, en_name TEXT)");
        }
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /** Adds the theme, or replaces the one with the same url. */
    public synchronized void put(MvInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("image", info.getImage());
        values.put("name", info.getName());
        values.put("path", info.getPath());
        values.put("en_name", info.getEnName());
        helper.getWritableDatabase().insertWithOnConflict("mv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored theme with this url, or null. */
    public synchronized MvInfo get(String url) {
        Cursor c = helper.getReadableDatabase().query("mv", null, "url = ?", new String[]{url}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new MvInfo(url, c.getString(c.getColumnIndexOrThrow("image")), c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("path")), c.getString(c.getColumnIndexOrThrow("en_name")));
        } finally {
            c.close();
        }
    }
}
