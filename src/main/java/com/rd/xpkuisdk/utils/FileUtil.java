package com.rd.xpkuisdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: text files in UTF-8, folders, deleting and unzipping.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The whole file as UTF-8 text; null when it cannot be read. */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Replaces the file's content with the text in UTF-8; false when it cannot be written. */
    public static boolean writeFile(String content, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Makes the folder when it is missing. With noMedia, a ".nomedia" file keeps its pictures out
     * of the gallery.
     */
    public static File createDir(String path, boolean noMedia) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (noMedia) {
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        return dir;
    }

    /** Deletes the folder and everything in it. */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file.isDirectory() ? deleteDir(file) : file.delete();
    }

    /**
     * Extracts the zip into destDir and returns the folder it made there: the zip's one top folder,
     * or destDir itself when the entries are not under a single folder. An entry that would land
     * outside destDir stops the extraction with an IOException.
     */
    public static String unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        String destCanonical = dest.getCanonicalPath() + File.separator;
        String top = null;
        boolean singleTop = true;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                String name = entry.getName().replace('\\', '/');
                int slash = name.indexOf('/');
                String first = slash < 0 ? null : name.substring(0, slash);
                if (first == null || (top != null && !top.equals(first))) {
                    singleTop = false;
                } else {
                    top = first;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            in.close();
        }
        return singleTop && top != null ? new File(dest, top).getAbsolutePath() : dest.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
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
