package com.rd.xpkuisdk.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A title of a theme: a background picture with text clips drawn on it, shown from beginTime for
 * duration (ms). Type 0 titles are layered like stretch videos, type 2 is the end title, whose
 * times count from the start of the theme's end padding. The clips are drawn into one PNG, which
 * is drawn again when a clip's text changes (MatrixHolder.updateTitle).
 */
public final class ThemeTitleInfo {

    private int type;
    private String background;
    private String outputPath;
    private int width;
    private int height;
    private int beginTime;
    private int duration;
    private boolean rendered;
    private final List<Clip> clips = new ArrayList<Clip>();

    final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    final void setBackground(String background) {
        this.background = background;
    }

    final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    final void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    final void setDuration(int duration) {
        this.duration = duration;
    }

    final void addClip(Clip clip) {
        clip.owner = this;
        clips.add(clip);
    }

    /**
     * The clip shown at time, counted from baseTime, or null. out (when given) receives the clip's
     * area as fractions of the title.
     */
    public final Clip findClip(int time, int baseTime, RectF out) {
        int t = time - baseTime;
        if (t < beginTime || t >= beginTime + duration) {
            return null;
        }
        for (Clip clip : clips) {
            if (out != null) {
                out.set(clip.rect.left / width, clip.rect.top / height,
                        clip.rect.right / width, clip.rect.bottom / height);
            }
            return clip;
        }
        return null;
    }

    /**
     * Draws the title when this theme has not drawn it yet; null when it can't be drawn.
     */
    public final MediaObject toMediaObject() {
        if (!rendered && !render()) {
            return null;
        }
        SubtitleEffectsObject object = new SubtitleEffectsObject(outputPath, width, height);
        object.setTimelineRange(beginTime, beginTime + duration);
        return object;
    }

    /**
     * Draws the background and every clip's text into the output PNG.
     */
    final boolean render() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null && new File(background).exists()) {
            Bitmap bg = BitmapFactory.decodeFile(background);
            if (bg != null) {
                canvas.drawBitmap(bg, null, new RectF(0, 0, width, height), null);
                bg.recycle();
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Clip clip : clips) {
            paint.setColor(clip.color);
            paint.setTextSize(clip.textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = clip.rect.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(clip.text == null ? "" : clip.text, clip.rect.centerX(), baseline, paint);
        }
        boolean saved = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
        rendered = saved;
        return saved;
    }

    @Override
    public final String toString() {
        return "ThemeTitleInfo [type=" + type + ", background=" + background + ", begintime="
                + beginTime + ", duration=" + duration + ", clips=" + clips.size() + "]";
    }

    /**
     * One editable text area of a title, in the title's pixels.
     */
    public static final class Clip {
        ThemeTitleInfo owner;
        final RectF rect;
        private String text;
        private final float textSize;
        private final int color;

        Clip(RectF rect, String text, float textSize, int color) {
            this.rect = rect;
            this.text = text;
            this.textSize = textSize;
            this.color = color;
        }

        public final String getText() {
            return text;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final float getTextSize() {
            return textSize;
        }
    }

    static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }
}
