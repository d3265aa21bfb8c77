/*
 * Holds one theme's parsed content (videos, titles, motion tracks, effects, music and padding) and
 * flattens it into an ordered list of editor media objects. toMediaObjects walks these lists in a
 * fixed order, so objects from earlier lists come first in the result. While converting, effects
 * and scenes read the padding and the effect list back from this object. The list getters create
 * their list on first call so a loader can fill them, while the conversion methods null-check the
 * fields for lists that were never requested.
 */
package com.rd.xpkuisdk.theme;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ThemeInfo {

    private long createTime;
    private String name;
    private String folder;
    private String iconPath;
    private String folderName;
    private ArrayList<ThemeVideoInfo> videos;
    private ArrayList<ThemeEffect> effects;
    private ArrayList<ThemeScene> tracks;
    private ArrayList<ThemeTitleInfo> titles;
    private ArrayList<ThemeMusicInfo> musics;

    private int startPadding;
    private int endPadding;


    public final long getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getFolder() {
        return folder;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
        // Clears both values cached from the old folder so getIconPath and resourcePath recompute
        // them.
        iconPath = null;
        folderName = null;
    }

    public final String getIconPath() {
        if (iconPath == null) {
            // Computed once and cached until the next setFolder call.
            iconPath = new File(folder, "icon.png")
                    .getAbsolutePath();
        }
        return iconPath;
    }

    public final String resourcePath(String res) {
        if (TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folder)) {
            // The folder's last path segment is cached as folderName: folder /x/themes/blue with
            // res _bg gives blue_bg. String.split drops trailing empty parts, so a trailing slash
            // still gives blue.
            String[] names = folder.split("/");
            folderName = names[names.length - 1];
        }
        return folderName + res;
    }

    /**
     * The mix flag picks the zero-padded frame names and mask support in ThemeEffect, and
     * exceptMusic leaves audio out. Conversion failures are logged and skipped, so the list can be
     * shorter than the inputs.
     */
    public final ArrayList<MediaObject> toMediaObjects(boolean mix, boolean exceptMusic) {
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        int idx = 0;
        if (videos != null) {
            // The first pass counts stretch videos so the second pass can give them sort weights
            // from -n up to -1 in list order. Three stretch videos get -3, -2 and -1, and the
            // others keep their default.
            for (ThemeVideoInfo vi : videos) {
                if (vi.isStretch())
                    idx++;
            }
            for (ThemeVideoInfo vi : videos) {
                MediaObject mo = vi.toMediaObject();
                if (mo != null) {
                    if (vi.isStretch()) {
                        mo.setSortWeight(-idx);
                        idx--;
                    }
                    list.add(mo);
                } else {
                    Log.e("ThemeInfo", "Theme image video:" + vi.toString()
                            + ",toMediaObjects failed");
                }
            }
        }
        if (titles != null) {
            // Type 0 titles get the same counting-down weights as stretch videos.
            idx = 0;
            for (ThemeTitleInfo ti : titles) {
                if (ti.getType() == 0)
                    idx++;
            }
            for (ThemeTitleInfo ti : titles) {
                MediaObject io = ti.toMediaObject();
                if (io != null) {
                    if (ti.getType() == 0) {
                        io.setSortWeight(-idx);
                        idx--;
                    }
                    list.add(io);
                } else {
                    Log.e("ThemeInfo", "Theme title:" + ti.toString()
                            + ",toMediaObjects failed");
                }
            }
        }

        // When motion tracks are present, they take the place of the fixed animations below.
        if (tracks != null && tracks.size() > 0) {
            for (ThemeScene ti : tracks) {
                List<MediaObject> mediaObjectList = ti.toMediaObjects(this);
                if (mediaObjectList != null) {
                    list.addAll(mediaObjectList);
                }
            }
        } else {
            // Fixed animations for the built-in selfie theme
            if ("自拍".equals(name)) {
                // The first move goes from (0,0,1,1) to (0,-1,1,0) over 1000 to 1500. src and dst
                // are then reset to (0,1,1,2) and (0,0,1,1) for a second move over the same
                // window.
                RectF src = new RectF(0, 0, 1, 1), dst = new RectF(0, -1, 1, 0);
                AnimationEffects aeo = new AnimationEffects(MediaObject.AnimationType.MO_ANIMATION_TYPE_MOVE, 1000, 1500, src, dst);
                list.add(aeo);
                dst.set(src);
                src.set(0, 1, 1, 2);
                aeo = new AnimationEffects(MediaObject.AnimationType.MO_ANIMATION_TYPE_MOVE, 1000, 1500, src, dst);
                list.add(aeo);

                // setScale overwrites the shared matrix with a 0.9 scale about the centre, so
                // mapping the unit rect gives (0.05,0.05,0.95,0.95) as the target of the move over
                // 3000 to 3800.
                MatrixHolder.getInstance().matrix.setScale(0.9f, 0.9f, 0.5f, 0.5f);
                src.set(0, 0, 1, 1);
                MatrixHolder.getInstance().matrix.mapRect(dst, src);
                aeo = new AnimationEffects(MediaObject.AnimationType.MO_ANIMATION_TYPE_MOVE, 3000, 3800, src, dst);
                aeo.setOffsets(0, 800);
                // A static animation over the same window is added just before the offset move.
                list.add(new AnimationEffects(MediaObject.AnimationType.MO_ANIMATION_TYPE_STATIC, 3000, 3800, null, null));
                list.add(aeo);
            }
        }

        if (effects != null) {
            MediaObject mo;
            for (ThemeEffect ei : effects) {
                // Built-in effects make no media object; ThemeScene reads them for the gray flag
                // instead.
                if ("buildin".equalsIgnoreCase(ei.getFilterType())) {
                    continue;
                }
                if (mix) {
                    mo = ei.toMediaObjectPadded(this);
                } else {
                    mo = ei.toMediaObject(this);
                }
                if (mo != null) {
                    list.add(mo);
                } else {
                    Log.e("ThemeInfo", "Theme effect:" + ei.toString()
                            + ",toMediaObjects failed");
                }
            }
        }
        if (!exceptMusic) {
            if (musics != null && musics.size() > 0) {
                for (ThemeMusicInfo ti : musics) {
                    MediaObject mo = ti.toMediaObject();
                    if (mo != null) {
                        list.add(mo);
                    }
                }
            }
        }
        return list;
    }

    public final ArrayList<ThemeVideoInfo> getVideos() {
        // Created lazily so callers can add entries; the other list getters do the same.
        if (videos == null) {
            videos = new ArrayList<ThemeVideoInfo>();
        }
        return videos;
    }

    public final List<ThemeEffect> getEffects() {
        if (effects == null) {
            effects = new ArrayList<ThemeEffect>();
        }
        return effects;
    }

    public final List<ThemeScene> getTracks() {
        if (tracks == null) {
            tracks = new ArrayList<ThemeScene>();
        }
        return tracks;
    }

    public final List<ThemeTitleInfo> getTitles() {
        if (titles == null) {
            titles = new ArrayList<ThemeTitleInfo>();
        }
        return titles;
    }

    public final List<ThemeMusicInfo> getMusics() {
        if (musics == null) {
            musics = new ArrayList<ThemeMusicInfo>();
        }
        return musics;
    }

    public final int getStartPadding() {
        return startPadding;
    }

    public final void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public final int getEndPadding() {
        return endPadding;
    }

    public final void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    // Returns the first title clip found; end titles (type 2) are offset from the end padding
    public final ThemeTitleInfo.Clip pickTitleClip(int id, int duration, RectF displayRect) {
        // Type 2 titles search from duration minus end padding, e.g. duration 10000 and padding
        // 2000 give 8000, and other titles search from 0. Titles are tried in list order.
        if (titles != null && titles.size() > 0) {
            for (ThemeTitleInfo ti : titles) {
                ThemeTitleInfo.Clip clip = ti.findClip(id, ti.getType() == 2 ? (duration - endPadding) : 0, displayRect);
                if (clip != null)
                    return clip;
            }
        }
        return null;
    }

    public final List<MediaObject> getMusicObjects() {
        // Unlike the music part of toMediaObjects, this returns null, not an empty list, when
        // there is no music.
        List<MediaObject> list = null;
        if (musics != null && musics.size() > 0) {
            list = new ArrayList<>();
            for (ThemeMusicInfo ti : musics) {
                MediaObject mo = ti.toMediaObject();
                if (mo != null) {
                    list.add(mo);
                }
            }
        }
        return list;
    }
}
