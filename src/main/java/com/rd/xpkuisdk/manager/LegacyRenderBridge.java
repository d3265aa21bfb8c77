package com.rd.xpkuisdk.manager;

import com.rd.xpkuisdk.data.StyleSession;
import com.rd.xpkuisdk.model.IconItem;

import java.util.ArrayList;

/**
 * The caption styles of this editing session (see StyleSession), called statically.
 */
public final class LegacyRenderBridge {
    private static StyleSession instance;
    /** Where the caption style list is fetched from; empty until the host sets it. */
    private static String styleUrl = "";

    private LegacyRenderBridge() {
    }

    public static void setStyleUrl(String url) {
        styleUrl = url;
    }

    public static synchronized StyleSession getInstance() {
        if (instance == null) {
            instance = new StyleSession(false);
        }
        return instance;
    }

    public static synchronized IconItem getStyle(int id) {
        return getInstance().getStyle(id);
    }

    public static synchronized ArrayList<IconItem> getLocalStyles() {
        return getInstance().getLocalStyles();
    }

    public static String requestStyles() {
        return StyleSession.requestStyles(styleUrl);
    }

    public static synchronized void clear() {
        getInstance().clear();
    }

    public static synchronized void addStyle(IconItem item) {
        getInstance().addStyle(item);
    }

    public static synchronized ArrayList<IconItem> getStyles() {
        return getInstance().getStyles();
    }

    public static synchronized void clearCache() {
        getInstance().clearCache();
    }

    /** Starts a new session: both lists are emptied. */
    public static synchronized void reset() {
        clear();
        clearCache();
    }

    public static synchronized void release() {
        instance = null;
    }
}
