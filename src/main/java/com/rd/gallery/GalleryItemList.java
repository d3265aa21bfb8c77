/*
 * Reads the photos and then the videos of one ImageListParam from MediaStore when the list is
 * built, merges them into a single list sorted by date, and serves them by index. Buckets are
 * scanned only on request: getBuckets runs a fresh query over the same kinds and bucket filter and
 * keeps its result, which getCachedBuckets reuses. close empties the item list, after which
 * getCount returns 0.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The gallery items that one ImageListParam describes, read from MediaStore when the list is
 * opened, and the buckets (folders) of its photos and videos.
 */
public final class GalleryItemList {
    private final ContentResolver resolver;
    private final ImageManager.ImageListParam param;
    /**
     * Replaced by an empty list in close rather than cleared, so callers holding items keep them.
     */
    private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    /** The list's last bucket scan, kept for getCachedBuckets. */
    private HashMap<String, String> cachedBuckets;

    GalleryItemList(ContentResolver resolver, ImageManager.ImageListParam param) {
        this.resolver = resolver;
        this.param = param;
        // Both kinds are appended to the same list before the sort, so photos and videos are
        // interleaved by date.
        if (param.includeImages) {
            readItems(param.location.getImagesUri(), false);
        }
        if (param.includeVideos) {
            readItems(param.location.getVideosUri(), true);
        }
        // -1 reverses the comparison: with dates 1000 and 2000 and newestFirst, compare gives -1 *
        // -1 = 1, so the 2000 item comes first. Collections.sort is stable, so equal dates keep
        // read order, photos before videos.
        final int order = param.newestFirst ? -1 : 1;
        Collections.sort(items, new Comparator<GalleryItem>() {
            @Override
            public int compare(GalleryItem a, GalleryItem b) {
                return order * Long.compare(a.getDate(), b.getDate());
            }
        });
    }

    private Cursor query(Uri uri, String[] projection) {
        String selection = null;
        String[] args = null;
        // The bucket filter applies to item reads and bucket scans alike.
        if (param.bucketId != null) {
            selection = MediaStore.MediaColumns.BUCKET_ID + " = ?";
            args = new String[]{param.bucketId};
        }
        // A provider that throws gives null, and callers then add nothing.
        try {
            return resolver.query(uri, projection, selection, args, null);
        } catch (RuntimeException e) {
            // No gallery provider on this device.
            return null;
        }
    }

    private void readItems(Uri uri, boolean video) {
        // Columns are read by position below, so this order must match the getters' indexes.
        String[] projection = video
                ? new String[]{"_id", "_data", "_size", "datetaken", "date_modified", "duration"}
                : new String[]{"_id", "_data", "_size", "datetaken", "date_modified"};
        Cursor cursor = query(uri, projection);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                long size = cursor.getLong(2);
                long date = cursor.getLong(3);
                // No date taken falls back to date_modified, which is in seconds; 1500 becomes
                // 1500000 ms.
                if (date <= 0) {
                    date = cursor.getLong(4) * 1000;
                }
                if (video) {
                    items.add(new GalleryVideo(id, path, size, date, cursor.getLong(5)));
                } else {
                    items.add(new GalleryItem(id, path, size, date));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /** Scans the buckets of the list's kind now: bucket id to bucket name. */
    public HashMap<String, String> getBuckets() {
        // One entry per bucket id; an id seen for both photos and videos keeps the name from the
        // later video row.
        HashMap<String, String> buckets = new LinkedHashMap<String, String>();
        String[] projection = {MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        if (param.includeImages) {
            readBuckets(param.location.getImagesUri(), projection, buckets);
        }
        if (param.includeVideos) {
            readBuckets(param.location.getVideosUri(), projection, buckets);
        }
        cachedBuckets = buckets;
        // Returns a copy so callers can't change the cached scan; the copy is a plain HashMap with
        // no order.
        return new HashMap<String, String>(buckets);
    }

    /** The buckets of the list's last scan, scanning when there was none. */
    public HashMap<String, String> getCachedBuckets() {
        // Never rescans once cached, so it stays as it was until getBuckets runs again.
        if (cachedBuckets != null) {
            return new HashMap<String, String>(cachedBuckets);
        }
        return getBuckets();
    }

    private void readBuckets(Uri uri, String[] projection, HashMap<String, String> buckets) {
        Cursor cursor = query(uri, projection);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                buckets.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    public int getCount() {
        return items.size();
    }

    public GalleryItem getItemAt(int index) {
        // Out-of-range indexes give null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void close() {
        items = new ArrayList<GalleryItem>();
    }
}
