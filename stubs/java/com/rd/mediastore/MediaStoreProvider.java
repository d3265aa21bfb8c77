package com.rd.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's MediaStore provider (authority "media"), which Robolectric does not
 * have. Tests register it; it keeps one table of media rows over real files, in memory, as the
 * platform's files table does: images/media, video/media and audio/media of each volume are its
 * rows of one media_type, so ids are unique across kinds. An insert fills in what the platform
 * reads from the file itself: size, dates, display name, bucket id and name, mime type.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int TYPE_IMAGE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;
    private static final String[] COLUMNS = {"_data", "_size", "date_added", "date_modified",
            "datetaken", "mime_type", "media_type", "title", "_display_name", "bucket_id",
            "bucket_display_name", "duration", "width", "height", "artist", "description",
            "orientation"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " _data TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                        + " datetaken INTEGER, mime_type TEXT, media_type INTEGER, title TEXT,"
                        + " _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                        + " duration INTEGER, width INTEGER, height INTEGER, artist TEXT,"
                        + " description TEXT, orientation INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/VOLUME/(images|video|audio)/media[/ID] or content://media/VOLUME/file[/ID]. */
    private static final class Target {
        String volume;
        int mediaType;
        long id = -1;
    }

    private static Target parse(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Target target = new Target();
        target.volume = segments.get(0);
        String kind = segments.get(1);
        int idIndex;
        if ("file".equals(kind)) {
            idIndex = 2;
        } else {
            if (segments.size() < 3 || !"media".equals(segments.get(2))) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if ("images".equals(kind)) {
                target.mediaType = TYPE_IMAGE;
            } else if ("video".equals(kind)) {
                target.mediaType = TYPE_VIDEO;
            } else if ("audio".equals(kind)) {
                target.mediaType = TYPE_AUDIO;
            } else {
                // Thumbnails, albums, genres and playlists, which the platform provider serves,
                // throw here.
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            idIndex = 3;
        }
        if (segments.size() > idIndex) {
            target.id = Long.parseLong(segments.get(idIndex));
        }
        return target;
    }

    /** The rows the URI names, ANDed with the caller's selection. */
    private static String where(Target target, String selection) {
        StringBuilder sb = new StringBuilder("volume = ?");
        if (target.mediaType != 0) {
            sb.append(" AND media_type = ").append(target.mediaType);
        }
        if (target.id >= 0) {
            sb.append(" AND _id = ").append(target.id);
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(" AND (").append(selection).append(')');
        }
        return sb.toString();
    }

    private static String[] whereArgs(Target target, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = target.volume;
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target target = parse(uri);
        Cursor cursor = helper.getReadableDatabase().query("files", projection,
                where(target, selection), whereArgs(target, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = parse(uri);
        String kind = target.mediaType == TYPE_IMAGE ? "image" : target.mediaType == TYPE_VIDEO
                ? "video" : target.mediaType == TYPE_AUDIO ? "audio" : "file";
        // For one row this gives a generic type such as vnd.android.cursor.item/image, where the
        // platform provider answers with that row's own mime_type, such as image/jpeg.
        return (target.id >= 0 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = parse(uri);
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values != null && values.containsKey(column)) {
                row.put(column, values.getAsString(column));
            }
        }
        row.put("volume", target.volume);
        if (target.mediaType != 0) {
            row.put("media_type", target.mediaType);
        }
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
            long modified = file.lastModified() / 1000;
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", modified);
            }
            if (!row.containsKey("date_added")) {
                row.put("date_added", modified);
            }
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            if (!row.containsKey("title")) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                row.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                if (!row.containsKey("bucket_id")) {
                    // The platform's bucket id: the hash of the lower-cased folder path.
                    row.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
                }
                if (!row.containsKey("bucket_display_name")) {
                    row.put("bucket_display_name", parent.getName());
                }
            }
            if (!row.containsKey("mime_type")) {
                row.put("mime_type", android.webkit.MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName())));
            }
        }
        long id = helper.getWritableDatabase().insert("files", null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        int count = helper.getWritableDatabase().delete("files", where(target, selection),
                whereArgs(target, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values.containsKey(column)) {
                row.put(column, values.getAsString(column));
            }
        }
        if (row.size() == 0) {
            return 0;
        }
        int count = helper.getWritableDatabase().update("files", row, where(target, selection),
                whereArgs(target, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
