package com.rd.xpkuisdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A small database of one table, made by the given statement on first use.
 */
public final class OneTableDatabase extends SQLiteOpenHelper {
    private final String createSql;

    public OneTableDatabase(Context context, String name, String createSql) {
        super(context.getApplicationContext(), name, null, 1);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
