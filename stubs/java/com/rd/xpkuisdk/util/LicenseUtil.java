package com.rd.xpkuisdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the vendor's licence loader that XpkSdk.init runs first. The real one checks the
 * host's licence file against the vendor's keys; here no key exists, so every licence is refused:
 * load always throws IllegalAccessError, saying whether the file was missing or not accepted.
 */
public final class LicenseUtil {

    private LicenseUtil() {
    }

    /**
     * @param packCertPath a file path, or the name of an asset of the host
     * @throws IllegalAccessError always: the licence is missing or not accepted
     */
    public static void load(Context context, String packCertPath) {
        if (TextUtils.isEmpty(packCertPath) || !exists(context, packCertPath)) {
            throw new IllegalAccessError("licence file not found: " + packCertPath);
        }
        throw new IllegalAccessError("licence not accepted: " + packCertPath);
    }

    private static boolean exists(Context context, String path) {
        if (new File(path).isFile()) {
            return true;
        }
        try {
            InputStream in = context.getAssets().open(path);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
