package com.rd.xpkuisdk.manager;

import android.text.TextUtils;

import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.util.WordSync;

import java.io.File;
import java.util.ArrayList;

/**
 * The caption styles of this editing session: the list merged from the server in this session,
 * and the styles stored by IconRepository, which stand in for it until the server answers or when
 * offline. data.RenderBridge does the same for effect styles.
 */
public final class LegacyRenderBridge {
    private static LegacyRenderBridge instance;
    /** Where the caption style list is fetched from; empty until the host sets it. */
    private static String styleUrl = "";

    private final ArrayList<IconItem> items = new ArrayList<IconItem>();
    private ArrayList<IconItem> stored;

    private LegacyRenderBridge() {
    }

    public static void setStyleUrl(String url) {
        styleUrl = url;
    }

    public static synchronized LegacyRenderBridge getInstance() {
        if (instance == null) {
            instance = new LegacyRenderBridge();
        }
        return instance;
    }

    /** The style with this id: from this session's list, else from the stored styles; null if neither has it. */
    public static synchronized IconItem getStyle(int id) {
        for (IconItem item : getInstance().items) {
            if (item.styleId == id) {
                return item;
            }
        }
        for (IconItem item : getInstance().stored()) {
            if (item.styleId == id) {
                return item;
            }
        }
        return null;
    }

    /** This session's list once the server answered, else the stored styles. */
    public static synchronized ArrayList<IconItem> getLocalStyles() {
        LegacyRenderBridge bridge = getInstance();
        return new ArrayList<IconItem>(bridge.items.isEmpty() ? bridge.stored() : bridge.items);
    }

    /** The server's style list as JSON text; null without a style url, "" when the request fails. */
    public static String requestStyles() {
        if (TextUtils.isEmpty(styleUrl)) {
            return null;
        }
        return HttpClientUtil.get(styleUrl);
    }

    /** Empties this session's list before the server's list is merged into it. */
    public static synchronized void clear() {
        getInstance().items.clear();
    }

    public static synchronized void addStyle(IconItem item) {
        getInstance().items.add(item);
    }

    public static synchronized ArrayList<IconItem> getStyles() {
        return new ArrayList<IconItem>(getInstance().items);
    }

    /** Forgets the stored styles read so far; they are read again when next needed. */
    public static synchronized void clearCache() {
        getInstance().stored = null;
    }

    /** Starts a new session: both lists are emptied. */
    public static synchronized void reset() {
        clear();
        clearCache();
    }

    public static synchronized void release() {
        instance = null;
    }

    /** The stored caption styles, with the config of each downloaded one read from its folder. */
    private ArrayList<IconItem> stored() {
        if (stored == null) {
            stored = new ArrayList<IconItem>();
            for (IconItem item : IconRepository.getInstance().getAll()) {
                if (item.category != WordSync.Kind.special) {
                    if (item.downloaded) {
                        WordSync.loadConfig(new File(item.localPath), item);
                    }
                    stored.add(item);
                }
            }
        }
        return stored;
    }
}
