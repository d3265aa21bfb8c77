package com.rd.xpkuisdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Items the editor keeps for one session: made when the editor loads and dropped when it
 * closes.
 */
public final class TempCache {
    public static List<Object> items;

    private TempCache() {
    }

    public static void init() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }
}
