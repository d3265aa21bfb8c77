package com.rd.xpkuisdk.util;

import android.graphics.Color;
import android.util.SparseArray;

import com.rd.xpkuisdk.model.FontStyle;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.TimingSegment;
import com.rd.xpkuisdk.model.WordFrame;
import com.rd.xpkuisdk.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Keeps words in step with their styles: reads a downloaded style's config, picks the frame an
 * animated style shows at a time, and tells whether an edited word list still equals the saved one.
 * <p>
 * A style folder holds config.json, with every key optional:
 * {"type":0, "layoutType":0, "scale":1.0, "color":"#ffffff", "center":[0.5,0.5], "duration":1200,
 * "text":{"text":"sample","color":"#ffffff","font":"a.ttf"}, "segments":[[0,500],[500,1500]],
 * "frames":[{"time":0,"index":1,"pic":"1.png","text":"..","mask":"m1.png"}]}.
 * Files are named relative to the folder.
 */
public final class WordSync {

    /** Style categories. Caption styles keep category 0. */
    public static final class Kind {
        public static final int special = 1;

        private Kind() {
        }
    }

    private static int previewWidth;
    private static int previewHeight;
    /** Index of the frame frameAt found last; playback moves forward, so the search starts there. */
    private static int frameCursor;

    private WordSync() {
    }

    /** Size of the player view that words are placed on. */
    public static void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** A new word starts: the next frame search begins at the first frame. */
    public static void reset() {
        frameCursor = 0;
    }

    /**
     * The frame shown at time ms: the last frame starting at or before it, the first frame before
     * the animation starts, null when there are no frames.
     */
    public static WordFrame frameAt(int time, SparseArray<WordFrame> frames) {
        int size = frames.size();
        if (size == 0) {
            return null;
        }
        int i = frameCursor < size && frames.keyAt(frameCursor) <= time ? frameCursor : 0;
        while (i + 1 < size && frames.keyAt(i + 1) <= time) {
            i++;
        }
        frameCursor = i;
        return frames.valueAt(i);
    }

    /** True when both lists hold equal words in the same order. */
    public static boolean isSame(List<?> words, List<?> saved) {
        if (words == null || saved == null) {
            return words == saved;
        }
        if (words.size() != saved.size()) {
            return false;
        }
        for (int i = 0; i < words.size(); i++) {
            Object word = words.get(i);
            if (word == null ? saved.get(i) != null : !word.equals(saved.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the style from the config.json in its folder. A folder whose config can't be read marks
     * the style as not downloaded, so it is fetched again.
     */
    public static void loadConfig(File folder, IconItem item) {
        String json = FileUtil.readFile(new File(folder, "config.json").getAbsolutePath());
        if (json == null) {
            item.downloaded = false;
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            item.type = config.optInt("type", 0);
            item.layoutType = config.optInt("layoutType", 0);
            item.defaultScale = (float) config.optDouble("scale", 1);
            item.defaultColor = parseColor(config.optString("color"), -1);
            JSONArray center = config.optJSONArray("center");
            if (center != null && center.length() == 2) {
                item.centerRatio = new float[]{(float) center.getDouble(0), (float) center.getDouble(1)};
            }
            item.loopLength = config.optInt("duration", 0);
            // Without a "text" block the style shows no sample text, in its colour and the default font.
            JSONObject text = config.optJSONObject("text");
            if (text == null) {
                text = new JSONObject();
            }
            String font = text.optString("font");
            item.setFontStyle(new FontStyle(text.optString("text"), parseColor(text.optString("color"), item.defaultColor),
                    font.length() == 0 ? null : new File(folder, font).getAbsolutePath()));
            item.segments.clear();
            JSONArray segments = config.optJSONArray("segments");
            for (int i = 0; segments != null && i < segments.length(); i++) {
                JSONArray range = segments.getJSONArray(i);
                item.segments.add(new TimingSegment(range.getInt(0), range.getInt(1)));
            }
            item.frames.clear();
            JSONArray frames = config.optJSONArray("frames");
            for (int i = 0; frames != null && i < frames.length(); i++) {
                JSONObject f = frames.getJSONObject(i);
                WordFrame frame = new WordFrame();
                frame.time = f.getInt("time");
                frame.index = f.optInt("index", i);
                frame.path = fileIn(folder, f.optString("pic"));
                frame.text = f.optString("text", null);
                frame.maskPath = fileIn(folder, f.optString("mask"));
                item.frames.put(frame.time, frame);
            }
        } catch (JSONException e) {
            item.downloaded = false;
        } catch (IllegalArgumentException e) { // a colour Color can't parse
            item.downloaded = false;
        }
    }

    private static String fileIn(File folder, String name) {
        return name.length() == 0 ? null : new File(folder, name).getAbsolutePath();
    }

    private static int parseColor(String value, int fallback) {
        return value.length() == 0 ? fallback : Color.parseColor(value);
    }
}
