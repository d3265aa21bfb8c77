/*
 * Thin wrappers over Log.d and Log.i that write only when EditorUtils reports a debuggable app, so
 * nothing is written before init; each returns Log's result, or 0 when it does not write.
 */
package com.rd.xpk.editor.util;

import android.util.Log;

/**
 * Android的日志输出类,便于debug_version和release_version控制
 * 
 */
public final class Logger
{

    public static int debug(String tag, String msg)
    {
        int ret = 0;
        if (EditorUtils.isDebuggable())
        {
            ret = Log.d(tag, msg);
        }

        return ret;
    }

    public static int info(String tag, String msg)
    {
        int ret = 0;
        if (EditorUtils.isDebuggable())
        {
            ret = Log.i(tag, msg);
        }

        return ret;
    }
}
