/*
 * Reads assets bundled in the APK through an AssetManager: as UTF-8 text, as a byte count, or
 * copied to a file. Each method opens its own stream and closes it in a finally block, and close
 * ignores errors from closing.
 */
package com.rd.xpkuisdk.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and copies files bundled in the assets. */
public final class AssetUtils {

    private AssetUtils() {
    }

    /** The asset as UTF-8 text, or null when it cannot be read. */
    public static String readText(AssetManager assets, String name) {
        InputStream in = null;
        try {
            in = assets.open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reading stops once read returns -1 at the end of the asset.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Decoding once at the end keeps multi-byte characters that span two buffers whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset or a read error both end here as null.
            return null;
        } finally {
            // The stream is null when open itself failed; close skips it.
            close(in);
        }
    }

    /** The asset's size in bytes. */
    public static long getLength(AssetManager assets, String name) throws IOException {
        // Opened outside the try, so a failing open throws to the caller with nothing to close.
        InputStream in = assets.open(name);
        try {
            long length = 0;
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                length += count;
            }
            return length;
        } finally {
            close(in);
        }
    }

    /** Copies the asset to the file path, replacing the file. */
    public static void copy(AssetManager assets, String name, String path) throws IOException {
        // If opening the output file fails, the finally block still closes this input stream.
        InputStream in = assets.open(name);
        OutputStream out = null;
        try {
            // FileOutputStream empties an existing file before writing.
            out = new FileOutputStream(path);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
