/*
 * Loads the three native libraries once per process and records success in loaded.
 */
package com.rd.xpk.editor.util;

public final class NativeLoader
{
    private static boolean loaded = false;

    /**
     * Failures are swallowed and leave loaded false, so a later call tries all three again.
     */
    public static void loadLibraries()
    {
        try
        {
            if (!loaded)
            {
                System.loadLibrary("RdBase");
                System.loadLibrary("xpkCoreSdk");
                System.loadLibrary("xpkCoreSdkPlatform");
                loaded = true;
            }
        }
        catch (Exception | UnsatisfiedLinkError e)
        {
        }
    }

    public static boolean isLoaded()
    {
        return loaded;
    }
}
