package com.rd.xpkuisdk.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.xpkuisdk.util.BackgroundExecutor;

/**
 * Loads pictures from files into ImageViews: decoded off the main thread at about the thumbnail
 * size set with setThumbnailSize, and kept in a memory cache until clear.
 */
public final class DataStore {

    /** How a picture is shown; the defaults are used. */
    public static final class ImageOptions {
    }

    private static DataStore instance;
    private static int targetWidth = 100;
    private static int targetHeight = 100;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataStore() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DataStore();
        }
    }

    public static synchronized DataStore getInstance(Context context) {
        init(context);
        return instance;
    }

    /** The size pictures are decoded at, in pixels. */
    public static void setThumbnailSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void clear() {
        cache.evictAll();
    }

    public void displayImage(String path, ImageOptions options, ImageView view) {
        displayImage(path, -1, options, view);
    }

    /** With frameMs 0 or more, path is a video and its frame at frameMs is shown. */
    public void displayImage(final String path, final int frameMs, ImageOptions options, final ImageView view) {
        final String key = frameMs < 0 ? path : path + "@" + frameMs;
        Bitmap cached = path == null ? null : cache.get(key);
        view.setTag(key);
        if (cached != null || path == null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = frameMs < 0 ? decode(path)
                        : ThumbnailLoader.videoFrame(path, frameMs * 1000L, targetWidth, targetHeight);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may show another picture by now.
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= targetWidth && bounds.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
