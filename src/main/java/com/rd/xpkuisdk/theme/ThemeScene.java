/*
 * Parses one motion-track scene from JSON and turns its ordered track points into move animations
 * for ThemeInfo. fromJson converts seconds to milliseconds and builds a TrackItem for each point,
 * with rects normalized to the scene's w and h. toMediaObjects then pairs each point with the next
 * one, clamps their times to the scene duration and offsets them by the scene begin time.
 */
package com.rd.xpkuisdk.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.MediaObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ThemeScene {
    final int beginTime;
    final int duration;
    final int width, height;
    final String type;
    final List<TrackItem> tracks;

    private ThemeScene(int bt, int dur,  int w, int h, String tp, List<TrackItem> l) {
        beginTime = bt;
        duration = dur;

        width = w;
        height = h;

        type = TextUtils.isEmpty(tp) ? "normal" : tp;
        tracks = l;
    }

    public final List<MediaObject> toMediaObjects(ThemeInfo theme) {
        // Returns null for a scene with no points; a single point gives an empty list.
        if (tracks.size() > 0) {
            List<MediaObject> mediaObjectList = new ArrayList<>();
            int gray = 0;
            // The first built-in effect's gray flag is applied to every animation, and with no
            // such effect it stays 0. getEffects creates the theme's effect list if it is absent.
            for (ThemeEffect ei : theme.getEffects()) {
                if ("buildin".equalsIgnoreCase(ei.getFilterType())) {
                    gray = ei.grayBuildinFlag();
                    break;
                }
            }
            // One move animation between each track point and the next one
            for (int i = 0; i < tracks.size(); i++) {
                // A pair is skipped when the next point starts at 0. Times are clamped: begin
                // 2000, duration 3000 and points at 0, 1000 and 4000 give moves from 2000 to 3000
                // and from 3000 to 5000.
                if (i + 1 < tracks.size() && tracks.get(i + 1).startTime > 0) {
                    AnimationEffects aeo = new AnimationEffects(MediaObject.AnimationType.MO_ANIMATION_TYPE_MOVE,
                            beginTime + Math.min(tracks.get(i).startTime, duration),
                            beginTime + Math.min(tracks.get(i + 1).startTime, duration));
                    aeo.setStartRects(tracks.get(i).rect, tracks.get(i + 1).rect);
                    aeo.setEndRects(tracks.get(i).normalizedRect, tracks.get(i + 1).normalizedRect);
                    aeo.setFilterType(gray);
                    aeo.setOffsets(tracks.get(i).fadeIn, tracks.get(i + 1).fadeOut);
                    mediaObjectList.add(aeo);
                }
            }
            return mediaObjectList;
        }
        return null;
    }

    public static ThemeScene fromJson(JSONObject obj) {
        ThemeScene info = null;
        try {
            // Any missing key, here or in a track, throws JSONException, which is caught, so the
            // whole scene comes back as null.
            JSONArray array = obj.getJSONArray("tracks");
            int w = obj.getInt("w");
            int h = obj.getInt("h");
            List<TrackItem> list = new ArrayList<TrackItem>();
            for (int i = 0; array != null && i < array.length(); i++) {
                TrackItem track = TrackItem.fromJson(w, h, array.getJSONObject(i));
                if (track != null)
                    list.add(track);
            }
            // Times arrive in seconds: begintime 1.5 becomes 1500 ms.
            info = new ThemeScene((int) (obj.getDouble("begintime") * 1000),
                    (int) (obj.getDouble("duration") * 1000),
                    w,
                    h,
                    obj.getString("type"),
                    list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static final class TrackItem {
        int startTime;
        float offsetX, offsetY;
        int centerX, centerY;
        float scaleX, scaleY;
        int fadeIn;// ms
        int fadeOut;// ms
        RectF rect, normalizedRect;

        static TrackItem fromJson(int ow, int oh, JSONObject obj) throws JSONException {
            TrackItem item = new TrackItem();
            item.startTime = (int) (obj.getDouble("tp") * 1000);
            // Positions are made relative to the frame centre: ow 100 and x 70 give offsetX 20 and
            // a rect from 20 to 120, which later becomes 0.2 to 1.2.
            item.offsetX = (float) obj.getDouble("x") - ow / 2.0f;
            item.offsetY = (float) obj.getDouble("y") - oh / 2.0f;
            item.centerX = obj.getInt("cx");
            item.centerY = obj.getInt("cy");
            item.scaleX = (float) obj.getDouble("sw");
            // A zero scale is read as 1.
            item.scaleX = item.scaleX == 0 ? 1.0f : item.scaleX;
            item.scaleY = (float) obj.getDouble("sh");
            item.scaleY = item.scaleY == 0 ? 1.0f : item.scaleY;
            item.rect = new RectF(item.offsetX, item.offsetY
                    , item.offsetX + ow, item.offsetY + oh);
            // When both scales exceed 1, rect stays unscaled and normalizedRect is the full frame
            // shrunk by 1/scale about the centre point: 100x100, scale 2 and centre 50,50 give
            // 0.25 to 0.75.
            if (item.scaleX > 1 && item.scaleY > 1) {
                RectF src = new RectF(0, 0, ow, oh);
                item.normalizedRect = new RectF(src);
                MatrixHolder.getInstance().matrix.reset();
                MatrixHolder.getInstance().matrix.setScale(1.0f / item.scaleX, 1.0f / item.scaleY, item.centerX, item.centerY);
                MatrixHolder.getInstance().matrix.mapRect(item.normalizedRect, src);

                item.normalizedRect.left /= ow;
                item.normalizedRect.right /= ow;
                item.normalizedRect.top /= oh;
                item.normalizedRect.bottom /= oh;
            } else if (item.scaleX != 1 || item.scaleY != 1) {
                RectF src = new RectF(item.rect);
                MatrixHolder.getInstance().matrix.reset();
                MatrixHolder.getInstance().matrix.setScale(item.scaleX, item.scaleY, item.centerX, item.centerY);
                MatrixHolder.getInstance().matrix.mapRect(item.rect, src);
            }
            item.rect.left /= ow;
            item.rect.right /= ow;
            item.rect.top /= oh;
            item.rect.bottom /= oh;
            item.fadeIn = (int) (obj.getDouble("fi") * 1000);
            item.fadeOut = (int) (obj.getDouble("fo") * 1000);
            return item;
        }
    }
}
