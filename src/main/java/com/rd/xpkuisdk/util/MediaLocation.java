package com.rd.xpkuisdk.util;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where the gallery reads media from: the shared external volume.
 */
public enum MediaLocation {
    EXTERNAL(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

    private final Uri imagesUri;
    private final Uri videosUri;

    MediaLocation(Uri imagesUri, Uri videosUri) {
        this.imagesUri = imagesUri;
        this.videosUri = videosUri;
    }

    /** The shared external volume, where the camera and other apps keep photos and videos. */
    public static MediaLocation getDefault() {
        return EXTERNAL;
    }

    public Uri getImagesUri() {
        return imagesUri;
    }

    public Uri getVideosUri() {
        return videosUri;
    }
}
