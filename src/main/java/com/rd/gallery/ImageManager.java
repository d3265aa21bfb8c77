package com.rd.gallery;

import android.content.ContentResolver;
import android.os.Environment;

import com.rd.xpkuisdk.util.MediaLocation;

/**
 * Entry to the MediaStore gallery: builds the parameters of a list (which volume, photos and/or
 * videos, one bucket or all) and opens the list they describe.
 */
public final class ImageManager {

    private ImageManager() {
    }

    /** What a GalleryItemList holds. bucketId null means every bucket. */
    public static final class ImageListParam {
        public MediaLocation location;
        public boolean includeImages;
        public boolean includeVideos;
        public String bucketId;
        /** Rows come newest first when true, oldest first otherwise. */
        public boolean newestFirst;

        ImageListParam(MediaLocation location, boolean includeImages, boolean includeVideos,
                boolean newestFirst) {
            this.location = location;
            this.includeImages = includeImages;
            this.includeVideos = includeVideos;
            this.newestFirst = newestFirst;
        }
    }

    /** Photos and videos of every bucket of the location. */
    public static ImageListParam allImagesParam(MediaLocation location, boolean newestFirst) {
        return new ImageListParam(location, true, true, newestFirst);
    }

    /** Photos and videos of one bucket, newest first: set bucketId before opening it. */
    public static ImageListParam bucketImagesParam(MediaLocation location) {
        return new ImageListParam(location, true, true, true);
    }

    /** Videos only, on the default location, of every bucket until bucketId is set. */
    public static ImageListParam createParam(boolean newestFirst) {
        return new ImageListParam(MediaLocation.getDefault(), false, true, newestFirst);
    }

    public static GalleryItemList createImageList(ContentResolver resolver, ImageListParam param) {
        return new GalleryItemList(resolver, param);
    }

    /** The shared storage is mounted, so photos and videos can be written to it. */
    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
