/*
 * Holds static settings filled in by init: a tag provider, the app's debuggable flag and a logging
 * switch. It also offers helpers for bitmap sample size, APK size and SDK level. Logger reads the
 * debuggable flag through isDebuggable.
 */
package com.rd.xpk.editor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;

public final class EditorUtils
{
    private static TagProvider tagProvider;
    private static boolean logEnabled;
    private static boolean debuggable;

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the pixel
     * count is at most twice the target. For 4000x3000 into 1000x1000 the ratios are 3 and 4, so
     * 3; 12,000,000 / 9 is about 1.33 million, under the 2 million cap, so 3 is returned. An image
     * already within the target returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int dstWidth, int dstHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > dstHeight || width > dstWidth)
        {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) dstHeight);
            final int widthRatio = Math.round((float) width / (float) dstWidth);
            // Choose the smallest ratio as inSampleSize value, then grow it until
            // the pixel count is at most twice the requested one.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = dstWidth * dstHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
                inSampleSize++;
        }
        return inSampleSize;

    }

    /**
     * Returns the installed APK's size in bytes as a string, or "0" if the lookup fails.
     */
    public static String getApkSize(Context context)
    {
        String size = "0";
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            File file = new File(info.publicSourceDir);
            size = "" + file.length();
        }
        catch (Exception e){}
        return size;
    }

    public static void init(Context con, boolean logging, TagProvider tagProvider)
    {
        EditorUtils.tagProvider = tagProvider;
        debuggable = (0 != (con.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Logging is on only when requested and the app is debuggable.
        if (logging)
        {
            logEnabled = debuggable;
        }
        else
        {
            logEnabled = false;
        }
    }

    public static boolean isLoggingEnabled()
    {
        return logEnabled;
    }

    static boolean isDebuggable()
    {
        return debuggable;
    }

    public static String getTag()
    {
        // Null until init has supplied a provider.
        return tagProvider != null ? tagProvider.getTag() : null;
    }

    public interface TagProvider
    {
        public String getTag();
    }

    public static boolean isJellyBeanMr2OrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }


}
