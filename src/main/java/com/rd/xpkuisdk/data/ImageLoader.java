package com.rd.xpkuisdk.data;

import android.content.Context;

import com.rd.xpkuisdk.model.DataStore;

/**
 * The editor's picture loader for one editing session: init opens it, release empties the
 * pictures it keeps in memory (DataStore).
 */
public final class ImageLoader {
    private static ImageLoader instance;
    private Context context;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        DataStore.init(context);
    }

    public void release() {
        if (context != null) {
            DataStore.getInstance(context).clear();
            context = null;
        }
    }
}
