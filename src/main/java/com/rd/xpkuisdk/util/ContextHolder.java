package com.rd.xpkuisdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The SDK's application context and its process-wide state: the preferences that keep the
 * configurations, the one-time tips and the downloaded icon packs, and runtime flags of the
 * camera and the export.
 */
public final class ContextHolder {
    private static final String PREFS_NAME = "xpk_sdk";
    private static Context context;

    /** Aspect ratio of the editor's preview frame. */
    public static float previewAspect = 16f / 9f;
    private static int recordMode;
    private static boolean hardwareEncode = true;
    private static boolean hardwareEncodeFailed;
    private static boolean exporting;
    private static boolean thumbnailShown;
    private static boolean flashOn;
    private static boolean refreshPending;

    private ContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** Null until init has run. */
    public static SharedPreferences getPreferences() {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Drops the runtime state; the context and the stored preferences stay. */
    public static void reset() {
        recordMode = 0;
        exporting = false;
        thumbnailShown = false;
        flashOn = false;
        refreshPending = false;
        initDefaults();
    }

    public static void initDefaults() {
        previewAspect = 16f / 9f;
        hardwareEncode = true;
        hardwareEncodeFailed = false;
    }

    public static int getRecordMode() {
        return recordMode;
    }

    public static boolean isHardwareEncode() {
        return hardwareEncode;
    }

    public static boolean hasHardwareEncodeFailed() {
        return hardwareEncodeFailed;
    }

    public static void clearHardwareEncodeFailed() {
        hardwareEncodeFailed = false;
    }

    public static void setExporting(boolean value) {
        exporting = value;
    }

    public static void setThumbnailShown(boolean value) {
        thumbnailShown = value;
    }

    public static boolean isFlashOn() {
        return flashOn;
    }

    public static void setFlashOn(boolean value) {
        flashOn = value;
    }

    public static boolean isRefreshPending() {
        return refreshPending;
    }

    public static void setRefreshPending(boolean value) {
        refreshPending = value;
    }

    // One-time tips: each shows until it is marked shown, once per installation.

    private static boolean tipPending(String key) {
        SharedPreferences prefs = getPreferences();
        return prefs == null || !prefs.getBoolean(key, false);
    }

    private static void tipShown(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, true).apply();
        }
    }

    /** Transition picker tutorial. */
    public static boolean isTutorialPending() {
        return tipPending("tip_transition");
    }

    public static void markTutorialShown() {
        tipShown("tip_transition");
    }

    /** Special-effect word tip. */
    public static boolean needsTip() {
        return tipPending("tip_effect_edit");
    }

    public static void dismissTip() {
        tipShown("tip_effect_edit");
    }

    /** Special-effect add-word hint. */
    public static boolean shouldShowTip() {
        return tipPending("tip_effect_add");
    }

    public static void dismissHint() {
        tipShown("tip_effect_add");
    }

    /** Caption drag tip. */
    public static boolean shouldShowDragTip() {
        return tipPending("tip_caption_drag");
    }

    public static void setDragTipShown() {
        tipShown("tip_caption_drag");
    }

    /** Caption edit tip. */
    public static boolean shouldShowEditTip() {
        return tipPending("tip_caption_edit");
    }

    public static void setEditTipShown() {
        tipShown("tip_caption_edit");
    }

    /** Dubbing status hint, shown until the first dubbing is recorded. */
    public static boolean isRecordEnabled() {
        return tipPending("tip_dubbing");
    }

    public static void onRecordFinished() {
        tipShown("tip_dubbing");
    }

    // Downloaded icon packs: the pack's timeunix, its folder and its PNG count.

    private static boolean packCurrent(String prefix, String timeUnix) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null || timeUnix == null || !timeUnix.equals(prefs.getString(prefix + "_time", null))) {
            return false;
        }
        String folder = prefs.getString(prefix + "_folder", null);
        return folder != null && new File(folder).isDirectory();
    }

    private static void savePack(String prefix, String timeUnix, String folder, int count) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putString(prefix + "_time", timeUnix).putString(prefix + "_folder", folder)
                    .putInt(prefix + "_count", count).apply();
        }
    }

    /** Special-effect icon pack. */
    public static boolean isUpToDate(String timeUnix) {
        return packCurrent("effect_icons", timeUnix);
    }

    public static void saveIconPack(String timeUnix, String folder, int count) {
        savePack("effect_icons", timeUnix, folder, count);
    }

    /** Caption icon pack. */
    public static boolean isIconCached(String timeUnix) {
        return packCurrent("caption_icons", timeUnix);
    }

    public static void saveIconCache(String timeUnix, String folder, int count) {
        savePack("caption_icons", timeUnix, folder, count);
    }
}
