package com.rd.xpkuisdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.xpkuisdk.database.OneTableDatabase;
import com.rd.xpkuisdk.model.TrackInfo;

import java.util.ArrayList;

/**
 * The songs used in edits, kept in a small database, newest first: the music panel lists them
 * and adds each song it confirms or receives from the music browser.
 */
public final class MusicLibrary {
    private static MusicLibrary instance;
    private SQLiteOpenHelper helper;

    private MusicLibrary() {
    }

    public static synchronized MusicLibrary getInstance() {
        if (instance == null) {
            instance = new MusicLibrary();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (helper == null && context != null) {
            helper = new OneTableDatabase(context, "music_library.db",
                    "CREATE TABLE track (path TEXT PRIMARY KEY, name TEXT, duration INTEGER, used INTEGER)");
        }
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /** Adds the song, or moves it to the top when it is already listed. */
    public synchronized void addTrack(String path, String name, long duration) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("name", name);
        values.put("duration", duration);
        values.put("used", System.currentTimeMillis() * 1000000L);
        helper.getWritableDatabase().insertWithOnConflict("track", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The listed songs, newest first; an empty list before init. */
    public synchronized ArrayList<TrackInfo> getTracks() {
        ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();
        if (helper == null) {
            return list;
        }
        Cursor cursor = helper.getReadableDatabase().query("track", null, null, null, null, null, "used DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new TrackInfo(cursor.getString(cursor.getColumnIndex("path")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getLong(cursor.getColumnIndex("duration"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
