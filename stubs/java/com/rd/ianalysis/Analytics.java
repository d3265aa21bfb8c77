package com.rd.ianalysis;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the SDK reports to: page views (onResume/onPause with a
 * page name) and events go to the Android log under the tag "Analytics". No data leaves the
 * device.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + ": " + label);
    }

    public static void onResume(Context context, String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPause(Context context, String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void release(Context context) {
        Log.d(TAG, "release");
    }
}
