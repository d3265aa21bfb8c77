package com.rd.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Cache settings of a ThumbnailLoader: the directory of its disk cache (a name under the app's
 * cache directory, or an absolute path), the format its files are written in, and the share of
 * the heap its memory cache may take.
 */
public final class ImageLoaderConfig {
    public final File diskCacheDir;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public int compressQuality = 70;
    private float memoryCachePercent = 0.1f;

    public ImageLoaderConfig(Context context, String dir) {
        File file = new File(dir);
        diskCacheDir = file.isAbsolute() ? file : new File(context.getCacheDir(), dir);
    }

    /** Share of the heap for the memory cache, from 0.01 to 0.8 (0.05 = 5%). */
    public void setMemoryCachePercent(float percent) {
        if (percent < 0.01f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemoryCachePercent - percent must be between 0.01 and 0.8 (inclusive)");
        }
        memoryCachePercent = percent;
    }

    /** Memory cache size in KB. */
    public int getMemoryCacheSize() {
        return Math.round(memoryCachePercent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
