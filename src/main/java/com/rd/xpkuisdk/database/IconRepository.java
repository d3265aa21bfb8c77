package com.rd.xpkuisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.xpkuisdk.model.IconItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The caption and effect styles last read from the server, kept in a small database so that the
 * style grids fill at once and offline, and so a style is downloaded again only when the server
 * changed it.
 */
public final class IconRepository {
    private static IconRepository instance;
    private SQLiteOpenHelper helper;

    private IconRepository() {
    }

    public static synchronized IconRepository getInstance() {
        if (instance == null) {
            instance = new IconRepository();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (helper == null) {
            helper = new OneTableDatabase(context, "styles.db",
                    "CREATE TABLE style (url TEXT PRIMARY KEY, category INTEGER, name TEXT,"
                    + " style_id INTEGER, idx INTEGER, update_time INTEGER, downloaded INTEGER, local_path TEXT)");
        }
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /** Every stored style, by category and then in server order. */
    public synchronized ArrayList<IconItem> getAll() {
        ArrayList<IconItem> items = new ArrayList<IconItem>();
        Cursor c = helper.getReadableDatabase().query("style", null, null, null, null, null, "category, idx");
        try {
            while (c.moveToNext()) {
                IconItem item = new IconItem();
                item.url = c.getString(c.getColumnIndexOrThrow("url"));
                item.category = c.getInt(c.getColumnIndexOrThrow("category"));
                item.name = c.getString(c.getColumnIndexOrThrow("name"));
                item.styleId = c.getInt(c.getColumnIndexOrThrow("style_id"));
                item.index = c.getInt(c.getColumnIndexOrThrow("idx"));
                item.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
                item.downloaded = c.getInt(c.getColumnIndexOrThrow("downloaded")) != 0;
                item.localPath = c.getString(c.getColumnIndexOrThrow("local_path"));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** True when the server's entry is newer than the stored one, so it must be downloaded again. */
    public boolean isChanged(IconItem item, IconItem stored) {
        return item.updateTime != stored.updateTime;
    }

    /**
     * Stores the list as the whole stored list of its categories: styles of those categories that
     * are not in it are dropped, and styles of other categories stay.
     */
    public synchronized void saveAll(List<IconItem> items) {
        HashSet<Integer> categories = new HashSet<Integer>();
        for (IconItem item : items) {
            categories.add(item.category);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer category : categories) {
                db.delete("style", "category = ?", new String[]{String.valueOf(category)});
            }
            for (IconItem item : items) {
                ContentValues values = new ContentValues();
                values.put("url", item.url);
                values.put("category", item.category);
                values.put("name", item.name);
                values.put("style_id", item.styleId);
                values.put("idx", item.index);
                values.put("update_time", item.updateTime);
                values.put("downloaded", item.downloaded ? 1 : 0);
                values.put("local_path", item.localPath);
                db.insertWithOnConflict("style", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
