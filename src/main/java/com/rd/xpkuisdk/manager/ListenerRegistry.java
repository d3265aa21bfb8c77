package com.rd.xpkuisdk.manager;

import android.content.Context;

/**
 * Holds the application context for the music screens between init and release.
 */
public final class ListenerRegistry {
    private static ListenerRegistry instance;
    private Context context;

    private ListenerRegistry() {
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public void release() {
        context = null;
    }
}
