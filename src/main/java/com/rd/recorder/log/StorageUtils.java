/*
 * Sets up a root folder with log/ and images/ subfolders, each marked with an empty .nomedia file,
 * and builds dated image paths. init must run before getLogDir or createImageFile, which read the
 * paths it stores and recreate any folder removed since.
 */
package com.rd.recorder.log;

import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StorageUtils {

    private static String rootDir;
    private static String logDir;
    private static String imageDir;
    private static SimpleDateFormat localDateFormat;

    public static final String getLogDir() {
        String log_dir = StorageUtils.logDir;
        ensureDir(new File(log_dir));
        return log_dir;
    }

    public static void init(String rootDir) {
        File dir = new File(rootDir);
        ensureDir(dir);
        StorageUtils.rootDir = dir.toString();
        File log_dir = new File(StorageUtils.rootDir, "log/");
        ensureDir(log_dir);
        StorageUtils.logDir = log_dir.toString();
        File image_dir = new File(StorageUtils.rootDir, "images/");
        ensureDir(image_dir);
        StorageUtils.imageDir = image_dir.toString();
    }


    /**
     * Failures to create the folder or the marker are ignored, so a path is returned even if it
     * can't be written.
     */
    private static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public static String createImageFile(String fileExtension) {
        String image_dir = StorageUtils.imageDir;
        ensureDir(new File(image_dir));
        final Date now = new Date();
        File today = new File(image_dir + "/" + DateFormat.format("yyyyMMdd", now));
        ensureDir(today);
        if (localDateFormat == null) {
            localDateFormat = new SimpleDateFormat("yyyyMMdd_kkmmssSSS");
        }
        // Only the day folder is created, not the image file itself. The result is a path such as
        // images/<day>/IMAGE_<time>.jpg for the extension "jpg".
        final File recordFile = new File(today, String.format("%s_%s.%s", "IMAGE", localDateFormat.format(now), fileExtension));
        return recordFile.toString();
    }
}
