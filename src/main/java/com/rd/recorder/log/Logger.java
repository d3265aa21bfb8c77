/*
 * Appends timestamped messages or stack traces to a per-day file inside the folder given to
 * setLogDir, named with the yyyy-MM-dd pattern plus ".log". writeLog is synchronized, so entries
 * written through this class don't interleave. It opens and closes the file on every call.
 */
package com.rd.recorder.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static String mLogDir;

    public static void setLogDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        mLogDir = dir;
    }

    public static void log(String msg) {
        writeLog(msg, null);
    }

    private synchronized static void writeLog(String msg, Throwable throwable) {
        String LOG_FILE_NAME = String.format("%s.log", dayFormat.format(new Date()));
        PrintWriter pw = null;
        try {
            // Until setLogDir has run, nothing is written; pw is still null, so the finally block
            // does nothing.
            if (TextUtils.isEmpty(mLogDir)) {
                return;
            }
            File logFile = new File(mLogDir, LOG_FILE_NAME);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Append mode keeps the day's earlier entries.
            pw = new PrintWriter(new FileOutputStream(logFile, true));
            // A throwable gets a timestamp line followed by its stack trace. A message gets a
            // single "[time]msg" line ending in CRLF.
            if (throwable != null) {
                pw.append(String.format("[%s]:\r\n", timeFormat.format(new Date())));
                throwable.printStackTrace(pw);
            }
            if (throwable == null) {
                pw.append(String.format("[%s]%s\r\n", timeFormat.format(new Date()), msg));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }


    public static void logException(Throwable ex) {
        writeLog(null, ex);
    }

}
