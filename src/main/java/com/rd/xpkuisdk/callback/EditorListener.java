package com.rd.xpkuisdk.callback;

import android.content.Context;

/**
 * The host's listener for SDK events (XpkSdk.init), called on the main thread by
 * EventDispatcher.
 */
public interface EditorListener {
    /**
     * A file the SDK made for the host. type 1: a recording handed over instead of the editor
     * (CameraConfiguration.skipEditor); the other types come from the editing screens.
     */
    void onPathEvent(Context context, int type, String path);

    void onCodeEvent(int code);

    void onContextEvent(Context context, int code);

    void onBegin(Context context);

    void onFinish(Context context);
}
