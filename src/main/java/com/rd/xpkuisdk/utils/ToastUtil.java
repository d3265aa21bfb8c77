package com.rd.xpkuisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Short messages and small screen helpers of the camera and caption screens: toasts, recording
 * time text, display and device rotation, the app's settings page, and ids for new items.
 */
public final class ToastUtil {
    private static final long SHORT_TOAST_MS = 2000;
    private static final AtomicInteger ids = new AtomicInteger();
    private static long busyUntil;
    private static boolean supported = true;

    private ToastUtil() {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        busyUntil = SystemClock.uptimeMillis() + SHORT_TOAST_MS;
    }

    /** True while the last toast is still on screen. */
    public static boolean isBusy() {
        return SystemClock.uptimeMillis() < busyUntil;
    }

    public static boolean isSupported() {
        return supported;
    }

    public static void setSupported(boolean value) {
        supported = value;
    }

    /** A new id, unique in this process. */
    public static int nextId() {
        return ids.incrementAndGet();
    }

    /**
     * Recorded time: "mm:ss" as a clock, else whole seconds; withTenths appends tenths of a
     * second. 65300 ms gives "01:05" (clock), "65.3" (tenths) or "01:05.3" (both).
     */
    public static String formatDuration(long ms, boolean clock, boolean withTenths) {
        ms = Math.max(0, ms);
        long seconds = ms / 1000;
        String text = clock ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) : String.valueOf(seconds);
        return withTenths ? text + "." + (ms % 1000) / 100 : text;
    }

    public static View getDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The device tilt rounded to a quarter turn. The last value is kept until the tilt is 50
     * degrees away from it, so the result does not flicker near 45 degrees.
     */
    public static int roundOrientation(int orientation, int lastOrientation) {
        boolean change;
        if (lastOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            int distance = Math.abs(orientation - lastOrientation);
            distance = Math.min(distance, 360 - distance);
            change = distance >= 50;
        }
        return change ? ((orientation + 45) / 90 * 90) % 360 : lastOrientation;
    }

    /** Opens the system settings page of the app packageName. */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
