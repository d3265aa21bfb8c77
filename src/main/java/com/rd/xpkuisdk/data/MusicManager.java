/*
 * Stores the downloaded music in a one-table SQLite database keyed by the music id, behind a
 * process-wide singleton. init must run before insert, getMusic or getMusicIds, because they use
 * the helper that init creates and release closes and nulls. Every method is synchronized on the
 * instance, so writes and queries from different threads take turns.
 */
package com.rd.xpkuisdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.xpkuisdk.database.OneTableDatabase;
import com.rd.xpkuisdk.model.DownloadMusicInfo;

/**
 * The music downloaded from the web music page, kept in a small database: the page is told
 * which ids are already here (getMusicIds), and a chosen id is looked up (getMusic).
 */
public final class MusicManager {
    private static MusicManager instance;
    private SQLiteOpenHelper helper;

    private MusicManager() {
    }

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /**
     * Only the first call after construction or release opens the database; later calls keep the
     * existing helper.
     */
    public synchronized void init(Context context) {
        if (helper == null) {
            helper = new OneTableDatabase(context, "download_music.db",
                    "CREATE TABLE music (id INTEGER PRIMARY KEY, url TEXT, path TEXT, singer TEXT,"
                    + " name TEXT, duration INTEGER)");
        }
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /** Adds or replaces the music with this id. */
    public synchronized void insert(long id, String url, String path, String singer, String name, long duration) {
        ContentValues values = new ContentValues();
        // id is the primary key, so with CONFLICT_REPLACE a second insert with the same id
        // overwrites the whole row.
        values.put("id", id);
        values.put("url", url);
        values.put("path", path);
        values.put("singer", singer);
        values.put("name", name);
        values.put("duration", duration);
        helper.getWritableDatabase().insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The downloaded music with this id, or null. */
    public synchronized DownloadMusicInfo getMusic(String id) {
        Cursor cursor = helper.getReadableDatabase().query("music", null, "id = ?", new String[]{id}, null, null, null);
        try {
            // No row for this id returns null; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadMusicInfo info = new DownloadMusicInfo();
            info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            info.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            info.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
            info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            info.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            return info;
        } finally {
            cursor.close();
        }
    }

    /** The ids of all downloaded music, comma-separated. */
    public synchronized String getMusicIds() {
        StringBuilder ids = new StringBuilder();
        // Sorted by id ascending. Example: ids 30, 7 and 12 give "7,12,30"; an empty table gives
        // "".
        Cursor cursor = helper.getReadableDatabase().query("music", new String[]{"id"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // A comma goes only between ids, never before the first one.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids.toString();
    }
}
