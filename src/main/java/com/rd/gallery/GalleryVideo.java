package com.rd.gallery;

/**
 * One video of the MediaStore gallery.
 */
public class GalleryVideo extends GalleryItem {
    private final long duration;

    public GalleryVideo(int id, String dataPath, long size, long date, long duration) {
        super(id, dataPath, size, date);
        this.duration = duration;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isImage() {
        return false;
    }
}
