package com.rd.xpkuisdk.utils;

import java.util.Locale;

/**
 * Milliseconds as the clock text the screens show.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** mm:ss, or h:mm:ss from one hour on. */
    public static String format(long ms) {
        return format(ms, false);
    }

    /** As format(ms), with tenths of a second appended (mm:ss.t) when withTenths. */
    public static String format(long ms, boolean withTenths) {
        ms = Math.max(0, ms);
        long seconds = ms / 1000;
        String text = seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        return withTenths ? text + "." + (ms % 1000) / 100 : text;
    }

    /** hh:mm:ss.t */
    public static String formatFull(long ms) {
        ms = Math.max(0, ms);
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%d", seconds / 3600, seconds / 60 % 60, seconds % 60,
                (ms % 1000) / 100);
    }
}
