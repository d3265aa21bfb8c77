/*
 * Loads pictures into ImageViews: loadImage answers from the memory cache at once, or shows the
 * placeholder, records in pending the key the view now wants and queues a task on a two-thread
 * pool. The task waits while paused, gives up when tasks are cancelled or the view wants another
 * key, then fetch reads the disk cache or decodes a file, video frame or download scaled by
 * sampleSize, and writes the result back to disk. The bitmap goes into the memory cache and is set
 * on the main thread only if the view still wants that key. Without setCacheConfig nothing is
 * cached.
 */
package com.rd.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.rd.gallery.GalleryItem;
import com.rd.imageloader.cache.ImageLoaderConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews in the background, scaled down to about the given size: a
 * gallery item (a photo's file, or a frame of a video), a local file path, or an http(s) URL.
 * Results are kept in a memory cache and, once setCacheConfig names one, a disk cache.
 */
public class ThumbnailLoader {
    private final int width;
    private final int height;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each view to the key it last asked for; weak keys let views that are gone drop out.
     * Always accessed under its own lock.
     */
    private final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();
    /**
     * Guards paused and is the monitor workers wait on.
     */
    private final Object pauseLock = new Object();
    private ExecutorService executor;
    private LruCache<String, Bitmap> memoryCache;
    private ImageLoaderConfig config;
    private int placeholder;
    private boolean paused;
    /**
     * Volatile because workers read it outside any lock.
     */
    private volatile boolean cancelTasks;

    public ThumbnailLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Starts the loader's worker threads. */
    public void prepare() {
        if (executor == null) {
            // Created lazily; also recreated after closeCache nulls it.
            executor = Executors.newFixedThreadPool(2);
        }
    }

    /** Sets up the memory cache and the disk cache the config describes. */
    public void setCacheConfig(Context context, ImageLoaderConfig config) {
        this.config = config;
        // Capacity and sizeOf are both in KB; 0.1 of a 268435456-byte heap gives 26214 KB. At
        // least 1, since LruCache rejects a zero size.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, config.getMemoryCacheSize())) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmaps under 1 KB still count 1 so each entry takes room.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // The result is ignored; if the directory can't be made, disk writes fail and their files
        // are deleted.
        config.diskCacheDir.mkdirs();
    }

    /** Drawable shown while a picture loads. */
    public void setPlaceholder(int resId) {
        placeholder = resId;
    }

    /** While paused (a fling), the workers wait before decoding. */
    public void setPause(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!paused) {
                // Wakes every worker waiting in the task's pause loop.
                pauseLock.notifyAll();
            }
        }
    }

    /** While set, queued loads end without decoding (the screen is paused). */
    public void setCancelTasks(boolean cancel) {
        cancelTasks = cancel;
        // Unpausing wakes waiting workers so they see the cancel flag and return.
        setPause(false);
    }

    /** Disk entries are written as each picture loads, so nothing is held back here. */
    public void flushCache() {
    }

    /** Empties the memory cache and stops the workers; the disk cache stays. */
    public void closeCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        if (executor != null) {
            // Interrupts running workers (a waiting one returns) and drops queued tasks; the next
            // loadImage makes a new pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    public void loadImage(Object data, final ImageView view) {
        if (data == null) {
            return;
        }
        final String key = keyOf(data);
        Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
        // A hit drops the view's pending key, so an older load still running for it won't
        // overwrite this picture.
        if (cached != null) {
            synchronized (pending) {
                pending.remove(view);
            }
            view.setImageBitmap(cached);
            return;
        }
        // Clears what a reused view showed before.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        } else {
            view.setImageDrawable(null);
        }
        final Object source = data;
        synchronized (pending) {
            // Replaces any earlier key, which makes an older task for this view unwanted.
            pending.put(view, key);
        }
        prepare();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    // Loops because wait can return while still paused; cancelTasks ends the wait.
                    while (paused && !cancelTasks) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // Checked before decoding, so views rebound meanwhile cost no work.
                if (cancelTasks || !isWanted(view, key)) {
                    return;
                }
                final Bitmap bitmap = fetch(source, key);
                if (bitmap == null) {
                    return;
                }
                if (memoryCache != null) {
                    memoryCache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, as the view may have been rebound
                        // during the decode.
                        if (isWanted(view, key)) {
                            synchronized (pending) {
                                pending.remove(view);
                            }
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * False when the view's entry was removed or names another key.
     */
    private boolean isWanted(ImageView view, String key) {
        synchronized (pending) {
            return key.equals(pending.get(view));
        }
    }

    private static String keyOf(Object data) {
        if (data instanceof GalleryItem) {
            GalleryItem item = (GalleryItem) data;
            // The prefix keeps a video's frame apart from a photo decoded from the same path.
            return (item.isImage() ? "image:" : "video:") + item.getDataPath();
        }
        return String.valueOf(data);
    }

    private Bitmap fetch(Object data, String key) {
        File diskFile = null;
        if (config != null) {
            // The loader's size is part of the name, so loaders of different sizes don't share
            // files.
            diskFile = new File(config.diskCacheDir, Integer.toHexString(key.hashCode())
                    + "_" + width + "x" + height);
            if (diskFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(diskFile.getPath());
                // An unreadable cache file falls through to a fresh load, which overwrites it.
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        Bitmap bitmap;
        if (data instanceof GalleryItem && !((GalleryItem) data).isImage()) {
            bitmap = videoFrame(((GalleryItem) data).getDataPath(), -1, width, height);
        } else {
            // For a non-item, the key is String.valueOf(data), so a String source is its own path.
            String path = data instanceof GalleryItem ? ((GalleryItem) data).getDataPath() : key;
            // Only these two prefixes go to the network; anything else is decoded as a local path.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                bitmap = download(path);
            } else {
                bitmap = decodeFile(path);
            }
        }
        if (bitmap != null && diskFile != null) {
            try (FileOutputStream out = new FileOutputStream(diskFile)) {
                bitmap.compress(config.compressFormat, config.compressQuality, out);
            } catch (IOException e) {
                // A failed write deletes the partial file; the bitmap is still returned.
                diskFile.delete();
            }
        }
        return bitmap;
    }

    private int sampleSize(int outWidth, int outHeight) {
        int sample = 1;
        // Largest power of two keeping both sides at or above the target: 4000x3000 to 200x200
        // stops at 8 (500x375), since 16 gives 3000/16 = 187. Bounds of 0 give 1.
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: reads the size without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // Null when the file is missing or not an image.
        return BitmapFactory.decodeFile(path, options);
    }

    /** The video's frame at timeUs (-1: any), scaled down to about width x height; null if none. */
    public static Bitmap videoFrame(String path, long timeUs, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeUs);
            if (frame == null) {
                return null;
            }
            // The larger ratio makes the frame cover both target sides; capped at 1, it never
            // enlarges. 1920x1080 to 200x200 gives 0.185, so 355x200.
            float scale = Math.min(1f, Math.max((float) width / frame.getWidth(),
                    (float) height / frame.getHeight()));
            // At least 1 pixel per side, since a zero side can't be scaled to.
            return Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                    Math.max(1, (int) (frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Failures while releasing are ignored so they don't replace the result.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // already released
            }
        }
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each wait, connecting or reading, is capped at 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // The whole body is buffered, as decoding needs it twice.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Same two passes as decodeFile, over the downloaded bytes.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            // Network or read failures give null and nothing is cached.
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike.
                connection.disconnect();
            }
        }
    }
}
