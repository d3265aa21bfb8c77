package com.rd.xpkuisdk.data;

import android.text.TextUtils;

import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.model.AdItem;
import com.rd.xpkuisdk.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the font list from the server once per session: {"code":200,"data":[{"code":..,"url":..}]}.
 * Each font's ttf is downloaded to fonts/&lt;code&gt;.ttf under the caption folder.
 */
public final class LocalAdLoader {
    /** Where the font list is fetched from; empty until the host sets it. */
    private static String fontUrl = "";
    private static ArrayList<AdItem> items;

    private LocalAdLoader() {
    }

    public static void setFontUrl(String url) {
        fontUrl = url;
    }

    /** A new copy of the font list; null when it can't be had. */
    public static synchronized ArrayList<AdItem> loadItems() {
        if (items == null && !TextUtils.isEmpty(fontUrl)) {
            items = parse(HttpClientUtil.get(fontUrl));
        }
        return items == null ? null : new ArrayList<AdItem>(items);
    }

    /** Forgets the list, so the next load asks the server again. */
    public static synchronized void clear() {
        items = null;
    }

    private static ArrayList<AdItem> parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(text);
            if (reply.optInt("code") != 200) {
                return null;
            }
            JSONArray data = reply.getJSONArray("data");
            File dir = new File(PathUtil.getSubtitleDir(), "fonts");
            ArrayList<AdItem> list = new ArrayList<AdItem>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                AdItem item = new AdItem();
                item.code = o.getString("code");
                item.url = o.getString("url");
                item.path = new File(dir, new File(item.code).getName() + ".ttf").getAbsolutePath();
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
