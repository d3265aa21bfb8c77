package com.rd.xpkuisdk.util;

import android.content.Context;
import android.os.Environment;

import com.rd.xpkuisdk.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the SDK keeps its files: one folder per kind under the app's external files folder
 * ("xpk"), made on first use, and unique file names in them.
 */
public final class PathUtil {

    private PathUtil() {
    }

    private static File root() {
        Context context = ContextHolder.getContext();
        File base = null;
        if (context != null) {
            base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
        }
        if (base == null) {
            base = Environment.getExternalStorageDirectory();
        }
        return new File(base, "xpk");
    }

    private static String dir(String name) {
        File dir = new File(root(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Photos taken with the camera. */
    public static String getDefaultDir() {
        return dir("photo");
    }

    public static String getRecorderPath() {
        return dir("recorder");
    }

    public static String getEditorPath() {
        return dir("editor");
    }

    public static String getCachePath() {
        return dir("cache");
    }

    public static String getImageCachePath() {
        return dir("cache/images");
    }

    /** Pictures the editor draws (doodles). */
    public static String getImagePath() {
        return dir("image");
    }

    public static String getMvPath() {
        return dir("mv");
    }

    /** Caption styles and their icon pack. */
    public static String getSubtitleDir() {
        return dir("subtitle");
    }

    /** Special effects and their icon pack. */
    public static String getIconRoot() {
        return dir("effect");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    /** temp/name.ext */
    public static String getTempPath(String name, String ext) {
        return new File(getTempDir(), name + "." + ext).getAbsolutePath();
    }

    /** A new file name in the temp folder: prefix_time.ext */
    public static String getTempFilePath(String prefix, String ext) {
        return createFilePath(getTempDir(), prefix, ext);
    }

    /** Copy of the APK asset name (under the asset folder dir) on disk. */
    public static String getAssetCachePath(String dir, String name) {
        File folder = new File(dir("asset"), dir == null ? "" : dir);
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    /** A new file name prefix_yyyyMMdd_HHmmss_SSS.ext in dir, that no file has yet. */
    public static String createFilePath(String dir, String prefix, String ext) {
        ensureDir(new File(dir));
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, prefix + "_" + stamp + "." + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, prefix + "_" + stamp + "_" + i + "." + ext);
        }
        return file.getAbsolutePath();
    }

    /** A new recording file in the recorder folder. */
    public static String createVideoPath() {
        return createFilePath(getRecorderPath(), "VIDEO", "mp4");
    }

    /** A new export file in the export folder. */
    public static String getDefaultExportPath() {
        return createFilePath(dir("export"), "VIDEO", "mp4");
    }

    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Empties the temp folder. */
    public static void clearTemp() {
        File[] children = new File(getTempDir()).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    /** Deletes the folder name inside the temp folder. */
    public static void deleteTempDir(String name) {
        File dir = new File(getTempDir(), name);
        if (dir.exists()) {
            FileUtil.deleteDir(dir);
        }
    }
}
