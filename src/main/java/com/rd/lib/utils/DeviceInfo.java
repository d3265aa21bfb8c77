/*
 * Static queries about the device: display metrics and dp conversion, app version and target SDK,
 * network type, supported ABIs, API levels and core count. init stores the application context
 * that the display helpers use; before init they read the system's metrics, which ignore app
 * resource settings.
 */
package com.rd.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device and OS capability queries.
 */
public final class DeviceInfo {
    /**
     * Holds the application context, so no activity is kept alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The application's display metrics once init ran; the system's before.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return appContext != null ? appContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the given context's density, whether or not init ran.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure, such as an unknown package, gives an empty string.
            return "";
        }
    }

    /**
     * 0 when offline, 1 for wifi, 2 for a mobile network, 3 for any other connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Without application info, the running API level stands in.
        return info != null ? info.targetSdkVersion : Build.VERSION.SDK_INT;
    }

    /**
     * Whether the recorder's native libraries can run on this CPU.
     */
    public static boolean isNativeSupported() {
        // True at the first ABI starting with arm or x86, which covers arm64-v8a and x86_64; any
        // other ABI list gives false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the recorder uses the GL camera view.
     */
    public static boolean isCamera2Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isRuntimePermissionEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHighPerformance() {
        // Four or more cores count as high performance.
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    public static boolean isApi9OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean canOpenCameraById() {
        // Same API 9 check as isApi9OrAbove.
        return isApi9OrAbove();
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Whether the system UI can hide the navigation bar (immersive flags, API 19 and later). */
    public static boolean isSystemUiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Low-density screens use the compact list item layouts. */
    public static boolean useAltLayout() {
        // Below 240 dpi, so a 160 dpi screen uses the compact layouts.
        return getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_HIGH;
    }
}
