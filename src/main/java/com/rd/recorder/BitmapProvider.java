package com.rd.recorder;

import android.graphics.Bitmap;

/**
 * This provides a thumbnail bitmap.
 */
public interface BitmapProvider {
    /**
     * Returns the thumbnail; the interface sets no rule about null.
     */
    Bitmap getThumbnail();
}
