package com.rd.xpkuisdk.theme;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the stored themes and reads a theme folder. A theme folder holds icon.png and
 * config.json; paths in the config are relative to the folder and times are in seconds:
 * {"name", "startpadding", "endpadding",
 *  "videos": [{"src", "begintime", "duration", "stretch", "music"}],
 *  "effects": [{"filter", "filterType", "path", "begintime", "duration", "repeat", "images",
 *               "imageName", "layer", "blend"}],
 *  "scenes": [{"tracks", "w", "h", "begintime", "duration", "type"}],
 *  "titles": [{"type", "background", "begintime", "duration", "w", "h",
 *              "clips": [{"text", "x", "y", "w", "h", "size", "color"}]}],
 *  "musics": [{"path", "begintime", "duration" (-1 = the whole file)}]}
 * The stored themes are the folders under the "theme" folder beside the MV folder, where
 * MoreThemeActivity unpacks what it downloads.
 */
public final class MatrixHolder {

    private static MatrixHolder instance;

    /** Scratch matrix; every user sets it in full before mapping. */
    public final Matrix matrix = new Matrix();

    private final ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    private boolean loaded;

    private MatrixHolder() {
    }

    public static synchronized MatrixHolder getInstance() {
        if (instance == null) {
            instance = new MatrixHolder();
        }
        return instance;
    }

    /** The folder the stored themes live in. */
    public static String getThemeRoot() {
        File dir = new File(new File(PathUtil.getMvPath()).getParentFile(), "theme");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Reads the stored themes once. */
    public static void init() {
        MatrixHolder holder = getInstance();
        if (!holder.loaded) {
            reload();
        }
    }

    public static ArrayList<ThemeInfo> getThemes() {
        init();
        return getInstance().themes;
    }

    /** Reads the theme folders again, in name order. */
    public static void reload() {
        MatrixHolder holder = getInstance();
        ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
        File[] folders = new File(getThemeRoot()).listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (!new File(folder, "config.json").isFile()) {
                    continue;
                }
                ThemeInfo theme = new ThemeInfo();
                theme.setFolder(folder.getAbsolutePath());
                theme.setCreateTime(folder.lastModified());
                theme.setName(folder.getName());
                try {
                    save(theme, folder.getAbsolutePath());
                    list.add(theme);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (holder) {
            holder.themes.clear();
            holder.themes.addAll(list);
            holder.loaded = true;
        }
    }

    /**
     * Draws the title that holds the clip again with the clip's text. True when it was drawn.
     */
    public static boolean updateTitle(ThemeTitleInfo.Clip clip) {
        return clip != null && clip.owner != null && clip.owner.render();
    }

    /**
     * Reads folder/config.json into the theme. A key the config lacks leaves its part empty.
     */
    public static void save(ThemeInfo theme, String folder) throws JSONException {
        String text = FileUtil.readFile(new File(folder, "config.json").getAbsolutePath());
        if (TextUtils.isEmpty(text)) {
            throw new JSONException("no config.json in " + folder);
        }
        JSONObject config = new JSONObject(text);
        if (config.has("name")) {
            theme.setName(config.getString("name"));
        }
        theme.setStartPadding(millis(config.optDouble("startpadding", 0)));
        theme.setEndPadding(millis(config.optDouble("endpadding", 0)));

        JSONArray array = config.optJSONArray("videos");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ThemeVideoInfo video = new ThemeVideoInfo();
            video.setPath(new File(folder, obj.getString("src")).getAbsolutePath());
            video.setBeginTime(millis(obj.optDouble("begintime", 0)));
            video.setDuration(millis(obj.optDouble("duration", 0)));
            video.setStretch(obj.optBoolean("stretch", false));
            if (obj.has("music")) {
                video.setMusicPath(new File(folder, obj.getString("music")).getAbsolutePath());
            }
            theme.getVideos().add(video);
        }

        array = config.optJSONArray("effects");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ThemeEffect effect = new ThemeEffect();
            effect.setFilter(obj.optString("filter", ""));
            effect.setFilterType(obj.optString("filterType", ""));
            effect.setPath(new File(folder, obj.optString("path", "")).getAbsolutePath());
            effect.setBeginTime(millis(obj.optDouble("begintime", 0)));
            effect.setDuration(millis(obj.optDouble("duration", 0)));
            effect.setRepeat(obj.optBoolean("repeat", false));
            effect.setImageCount(obj.optInt("images", 0));
            effect.setImageName(obj.optString("imageName", ""));
            effect.setLayerIndex(obj.optInt("layer", -1));
            effect.setBlendIndex(obj.optInt("blend", -1));
            theme.getEffects().add(effect);
        }

        array = config.optJSONArray("scenes");
        for (int i = 0; array != null && i < array.length(); i++) {
            ThemeScene scene = ThemeScene.fromJson(array.getJSONObject(i));
            if (scene != null) {
                theme.getTracks().add(scene);
            }
        }

        array = config.optJSONArray("titles");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ThemeTitleInfo title = new ThemeTitleInfo();
            title.setType(obj.optInt("type", 0));
            if (obj.has("background")) {
                title.setBackground(new File(folder, obj.getString("background")).getAbsolutePath());
            }
            title.setOutputPath(new File(folder, "title_" + i + ".png").getAbsolutePath());
            title.setSize(obj.getInt("w"), obj.getInt("h"));
            title.setBeginTime(millis(obj.optDouble("begintime", 0)));
            title.setDuration(millis(obj.optDouble("duration", 0)));
            JSONArray clips = obj.optJSONArray("clips");
            for (int k = 0; clips != null && k < clips.length(); k++) {
                JSONObject clip = clips.getJSONObject(k);
                float x = (float) clip.getDouble("x"), y = (float) clip.getDouble("y");
                title.addClip(new ThemeTitleInfo.Clip(
                        new RectF(x, y, x + (float) clip.getDouble("w"), y + (float) clip.getDouble("h")),
                        clip.optString("text", ""), (float) clip.optDouble("size", 24),
                        ThemeTitleInfo.parseColor(clip.optString("color", "#ffffff"))));
            }
            theme.getTitles().add(title);
        }

        array = config.optJSONArray("musics");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ThemeMusicInfo music = new ThemeMusicInfo();
            music.setPath(new File(folder, obj.getString("path")).getAbsolutePath());
            music.setBeginTime(millis(obj.optDouble("begintime", 0)));
            double duration = obj.optDouble("duration", -1);
            music.setDuration(duration < 0 ? -1 : millis(duration));
            theme.getMusics().add(music);
        }
    }

    private static int millis(double seconds) {
        return (int) (seconds * 1000);
    }
}
