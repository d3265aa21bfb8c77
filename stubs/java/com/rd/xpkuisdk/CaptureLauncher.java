package com.rd.xpkuisdk;

import android.content.Context;
import android.util.Log;

import com.rd.xpkuisdk.callback.CaptureCallback;

/**
 * Stand-in for the vendor's separate capture component (XpkSdk.startCapture, openCaptureView),
 * which starts with its own certificate. It keeps the context, certificate path and callback, and
 * like every licence here it refuses the certificate, so openView opens nothing.
 */
final class CaptureLauncher {
    private static Context context;
    private static String packCertPath;
    private static CaptureCallback callback;
    private static boolean certificateAccepted;

    private CaptureLauncher() {
    }

    static void start(Context context, String packCertPath, CaptureCallback callback) {
        CaptureLauncher.context = context;
        CaptureLauncher.packCertPath = packCertPath;
        CaptureLauncher.callback = callback;
        certificateAccepted = false;
        Log.e("CaptureLauncher", "certificate not accepted: " + packCertPath);
    }

    static void openView() {
        if (context == null || !certificateAccepted) {
            Log.e("CaptureLauncher", "capture not started");
            return;
        }
    }
}
