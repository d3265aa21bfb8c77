package com.rd.xpkuisdk.model;

import com.rd.gallery.GalleryItem;

/**
 * One cell of the media pickers: a gallery photo or video (GalleryVideo), whether it is picked,
 * and its number among the picked ones (the badge).
 */
public final class MediaItem {
    public final int id;
    public final GalleryItem image;
    public boolean selected;
    public int number;

    public MediaItem(GalleryItem image) {
        this.image = image;
        this.id = image.getId();
    }
}
