package com.rd.xpkuisdk.data;

import android.text.TextUtils;

import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.util.WordSync;

import java.io.File;
import java.util.ArrayList;

/**
 * The styles of one kind in this editing session: the list merged from the server in this
 * session, and the styles stored by IconRepository, which stand in for it until the server
 * answers or when offline. manager.LegacyRenderBridge keeps one for caption styles and
 * data.RenderBridge one for effect styles (WordSync.Kind.special).
 */
public final class StyleSession {
    private final boolean effects;
    private final ArrayList<IconItem> items = new ArrayList<IconItem>();
    private ArrayList<IconItem> stored;

    public StyleSession(boolean effects) {
        this.effects = effects;
    }

    /** The style with this id: from this session's list, else from the stored styles; null if neither has it. */
    public IconItem getStyle(int id) {
        for (IconItem item : items) {
            if (item.styleId == id) {
                return item;
            }
        }
        for (IconItem item : stored()) {
            if (item.styleId == id) {
                return item;
            }
        }
        return null;
    }

    /** This session's list once the server answered, else the stored styles. */
    public ArrayList<IconItem> getLocalStyles() {
        return new ArrayList<IconItem>(items.isEmpty() ? stored() : items);
    }

    /** The server's style list as JSON text; null without a style url, "" when the request fails. */
    public static String requestStyles(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return HttpClientUtil.get(url);
    }

    /** Empties this session's list before the server's list is merged into it. */
    public void clear() {
        items.clear();
    }

    public void addStyle(IconItem item) {
        items.add(item);
    }

    public ArrayList<IconItem> getStyles() {
        return new ArrayList<IconItem>(items);
    }

    /** Forgets the stored styles read so far; they are read again when next needed. */
    public void clearCache() {
        stored = null;
    }

    /** The stored styles of this kind, with the config of each downloaded one read from its folder. */
    private ArrayList<IconItem> stored() {
        if (stored == null) {
            stored = new ArrayList<IconItem>();
            for (IconItem item : IconRepository.getInstance().getAll()) {
                if ((item.category == WordSync.Kind.special) == effects) {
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
