package com.rd.gallery;

import android.text.TextUtils;

import java.io.File;

/**
 * One photo (or, as GalleryVideo, one video) of the MediaStore gallery: its row id, file, size and
 * date.
 */
public class GalleryItem {
    private final int id;
    private final String dataPath;
    private final long size;
    private final long date;

    public GalleryItem(int id, String dataPath, long size, long date) {
        this.id = id;
        this.dataPath = dataPath;
        this.size = size;
        this.date = date;
    }

    /** The MediaStore row id; unique across photos and videos. */
    public int getId() {
        return id;
    }

    public String getDataPath() {
        return dataPath;
    }

    public long getSize() {
        return size;
    }

    /** Date taken in ms, or the file's modification date when the row has none. */
    public long getDate() {
        return date;
    }

    public boolean isImage() {
        return true;
    }

    /** The item has a non-empty file on the device. */
    public boolean isValid() {
        return !TextUtils.isEmpty(dataPath) && size > 0 && new File(dataPath).exists();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GalleryItem)) {
            return false;
        }
        GalleryItem other = (GalleryItem) o;
        return id == other.id && isImage() == other.isImage() && TextUtils.equals(dataPath, other.dataPath);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
