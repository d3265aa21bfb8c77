/*
 * Turns one parsed theme effect entry into an editor media object, or null when its files or
 * settings fit no supported form. Setters fill the fields. ThemeInfo then calls toMediaObject or
 * toMediaObjectPadded, passing itself so its start and end padding can shape the timeline. The
 * filter and filterType strings pick the branch: a PNG frame sequence becomes a
 * SubtitleEffectsObject, and a screen video, a single screen image or an acv file becomes a
 * BlendVideoObject. The padded variant also accepts mask videos. Apart from filling in a zero
 * duration, both variants only read the file system and the editor probe.
 */
package com.rd.xpkuisdk.theme;

import android.graphics.BitmapFactory;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.VideoEncodeConfig;

import java.io.File;

final class ThemeEffect {

    private String filter;
    private String path;
    private int beginTime;
    private int duration;
    /**
     * When true, the range end is tied to the end padding instead of beginTime plus duration.
     */
    private boolean repeat;
    /**
     * Negative means unset. The frame-sequence branch applies layerIndex, and blendIndex with it,
     * only when layerIndex is zero or more.
     */
    private int layerIndex = -1;
    private int blendIndex = -1;
    private int imageCount;
    private String imageName;
    private String filterType;

    // 1 for the built-in gray filter, 0 otherwise
    public final int grayBuildinFlag() {
        // Both tests ignore case and put the literal on the left, so a null filter or filterType
        // yields 0. ThemeScene uses the result as the animation filter type.
        return "buildin".equalsIgnoreCase(filterType) && "gray".equalsIgnoreCase(filter) ? 1 : 0;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public final void setDuration(int i) {
        duration = i;
    }

    public final void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public final void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public final void setBlendIndex(int blendIndex) {
        this.blendIndex = blendIndex;
    }

    public final void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public final void setImageName(String imageName) {
        this.imageName = imageName;
    }


    public final String getFilterType() {
        return filterType;
    }

    public final void setFilterType(String filterType) {
        this.filterType = filterType;
    }


    @Override
    public final String toString() {
        return "ThemeEffectInfo [filter=" + filter + ", path=" + path
                + ", begintime=" + this.beginTime + ", duration=" + this.duration
                + ", repeat=" + repeat + ", images=" + imageCount
                + ", imageName=" + imageName + ", filterType=" + filterType
                + "]";
    }

    /**
     * Frame names here use the plain index. ThemeInfo picks this variant when its mix flag is
     * false.
     */
    public final MediaObject toMediaObject(ThemeInfo info) {
        // Frame-sequence branch, taken for a png filter or for an image filterType whose filter is
        // not screen. Frames are imageName plus an unpadded index, e.g. logo0.png, logo1.png.
        if ("png".equalsIgnoreCase(filter) || ("image".equalsIgnoreCase(filterType) && !"screen".equalsIgnoreCase(filter))) {
            File file = new File(path, String.format("%s%d.png", imageName, 0));
            // The first frame must exist and imageCount must be positive, which also keeps the
            // later division by imageCount from dividing by zero.
            if (file.exists() && imageCount > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so the size of frame 0 is read without loading
                // pixels, and the subtitle object is sized from frame 0 alone.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // An unreadable or non-image file leaves the size unset, so the method falls
                // through and returns null.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // A zero duration becomes 100 per frame and is written back to the field, so
                    // later calls see it: 5 frames give 500.
                    if (duration == 0)
                        duration = imageCount * 100;
                    // Integer division: duration 1000 over 3 frames gives unit 333, so frames
                    // start at 0, 333 and 666.
                    long unit = duration / imageCount;
                    SubtitleEffectsObject subtitle = new SubtitleEffectsObject(
                            options.outWidth, options.outHeight);
                    // The effect never starts inside the start padding: padding 1000 and beginTime
                    // 500 give start 1000 and a first range of 1000 to 1000 plus duration.
                    int start = Math.max(info.getStartPadding(), beginTime);
                    subtitle.setTimelineRange(start, start + duration);
                    for (int i = 0; i < imageCount; i++) {
                        subtitle.setSourceAt(i * unit,
                                new File(path, String.format("%s%d.png",
                                        imageName, i)).getAbsolutePath());
                    }
                    subtitle.setDuration(duration);
                    // A repeating or layered effect replaces that range. It keeps start but passes
                    // the negated end padding as the end instead of an absolute time.
                    if (repeat) {
                        subtitle.setTimelineRange(start, -info.getEndPadding());
                        subtitle.setStartTime(0);
                    } else if (layerIndex >= 0) {
                        subtitle.setStartTime(layerIndex);
                        subtitle.setTimelineRange(start, -info.getEndPadding());
                        if (blendIndex >= 0)
                            subtitle.setEndTime(blendIndex);
                    }
                    return subtitle;
                }
            }
        } else if ("screen".equalsIgnoreCase(filter)) {
            // A screen video is probed for its length and frame size, and a probe result of zero
            // or less yields null.
            if ("video".equalsIgnoreCase(filterType)) {
                VideoEncodeConfig config = new VideoEncodeConfig();
                int vdur = EnhanceVideoEditor.probe(path, config, null);
                if (vdur > 0) {
                    BlendVideoObject bvo = new BlendVideoObject(path, vdur, config.getVideoWidth(), config.getVideoHeight());
                    // The object lasts at least the whole clip: duration 2000 with a 5000 clip
                    // gives 5000.
                    bvo.setDuration(Math.max(duration, vdur));
                    // Without repeat, the end is beginTime plus the configured duration, not the
                    // probed length, so the range can be shorter than the object's duration.
                    bvo.setTimelineRange(beginTime, repeat ? -info.getEndPadding() : (beginTime + duration));
                    return bvo;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format("%s%d.png", imageName, 0));
                // Only a single-frame image is accepted for screen blending; imageCount 0, or 2
                // and more, yields null.
                if (file.exists() && imageCount == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // The duration is forced to at least 1.
                        BlendVideoObject bvo = new BlendVideoObject(new File(path, String.format("%s%d.png", imageName, 0)).getAbsolutePath(), Math.max(duration, 1), options.outWidth, options.outHeight);
                        bvo.setTimelineRange(beginTime, repeat ? -info.getEndPadding() : (beginTime + duration));
                        return bvo;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(filter) && duration > 0) {
            BlendVideoObject bvo = new BlendVideoObject(path, duration, 0, 0, 0x010000);
            bvo.setTimelineRange(beginTime, duration + beginTime);
            return bvo;
        }
        return null;
    }

    /**
     * Same flow as toMediaObject, but frame names use a five-digit zero-padded index, e.g.
     * logo00000.png, and a mask filter is also handled.
     */
    public final MediaObject toMediaObjectPadded(ThemeInfo info) {
        if ("png".equalsIgnoreCase(filter) || ("image".equalsIgnoreCase(filterType) && !"screen".equalsIgnoreCase(filter))) {
            File file = new File(path, String.format("%s%05d.png", imageName, 0));
            if (file.exists() && imageCount > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    if (duration == 0)
                        duration = imageCount * 100;
                    long unit = duration / imageCount;
                    SubtitleEffectsObject subtitle = new SubtitleEffectsObject(
                            options.outWidth, options.outHeight);
                    int start = Math.max(info.getStartPadding(), beginTime);
                    subtitle.setTimelineRange(start, start + duration);
                    for (int i = 0; i < imageCount; i++) {
                        subtitle.setSourceAt(i * unit,
                                new File(path, String.format("%s%05d.png",
                                        imageName, i)).getAbsolutePath());
                    }
                    subtitle.setDuration(duration);
                    if (repeat) {
                        subtitle.setTimelineRange(start, -info.getEndPadding());
                        subtitle.setStartTime(0);
                    } else if (layerIndex >= 0) {
                        subtitle.setStartTime(layerIndex);
                        subtitle.setTimelineRange(start, -info.getEndPadding());
                        if (blendIndex >= 0)
                            subtitle.setEndTime(blendIndex);
                    }
                    return subtitle;
                }
            }
        } else if ("screen".equalsIgnoreCase(filter)) {
            if ("video".equalsIgnoreCase(filterType)) {
                VideoEncodeConfig config = new VideoEncodeConfig();
                int vdur = EnhanceVideoEditor.probe(path, config, null);
                if (vdur > 0) {
                    BlendVideoObject bvo = new BlendVideoObject(path, vdur, config.getVideoWidth(), config.getVideoHeight());
                    bvo.setDuration(Math.max(duration, vdur));
                    bvo.setTimelineRange(beginTime, repeat ? -info.getEndPadding() : (beginTime + duration));
                    return bvo;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format("%s%05d.png", imageName, 0));
                if (file.exists() && imageCount == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        BlendVideoObject bvo = new BlendVideoObject(new File(path, String.format("%s%05d.png", imageName, 0)).getAbsolutePath(), Math.max(duration, 1), options.outWidth, options.outHeight);
                        bvo.setTimelineRange(beginTime, repeat ? -info.getEndPadding() : (beginTime + duration));
                        return bvo;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(filter)) {
            if (duration > 0) {
                BlendVideoObject bvo = new BlendVideoObject(path, duration, 0, 0, 0x010000);
                bvo.setTimelineRange(beginTime, duration + beginTime);
                return bvo;
            }
        } else if ("mask".equalsIgnoreCase(filter)) {
            // A mask is probed like a screen video and built with an extra byte argument of 0. Its
            // duration and range follow the screen video rules.
            VideoEncodeConfig config = new VideoEncodeConfig();
            int vdur = EnhanceVideoEditor.probe(path, config, null);
            if (vdur > 0) {
                BlendVideoObject bvo = new BlendVideoObject(path, vdur, config.getVideoWidth(), config.getVideoHeight(), (byte) 0);
                bvo.setDuration(Math.max(duration, vdur));
                bvo.setTimelineRange(beginTime, repeat ? -info.getEndPadding() : (beginTime + duration));
                return bvo;
            }
        }
        return null;
    }
}
