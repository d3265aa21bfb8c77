package com.rd.xpkuisdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.rd.xpkuisdk.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list as the server last sent it, kept in preferences: the font grid shows it when
 * offline.
 */
public final class AppConfigManager {
    private static AppConfigManager instance;
    private SharedPreferences config;

    private AppConfigManager() {
    }

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        config = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public synchronized void release() {
        config = null;
    }

    /** The preferences the list is kept in; null before init and after release. */
    public synchronized SharedPreferences getConfig() {
        return config;
    }

    /** Keeps the list for later offline use. */
    public synchronized void setItems(List<AdItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (AdItem item : items) {
                array.put(new JSONObject().put("code", item.code).put("url", item.url).put("path", item.path));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.edit().putString("font_items", array.toString()).apply();
    }

    /** A new copy of the list kept last; empty when none was kept. */
    public synchronized ArrayList<AdItem> getDefaultItems() {
        ArrayList<AdItem> items = new ArrayList<AdItem>();
        try {
            JSONArray array = new JSONArray(config.getString("font_items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AdItem item = new AdItem();
                item.code = o.optString("code");
                item.url = o.optString("url");
                item.path = o.optString("path");
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
