package com.rd.xpkuisdk.subtitle;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.model.FontStyle;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.ui.SubtitleRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds SubtitleEffectsObject list from words.
 *
 */
public final class SubtitleEffectBuilder {

    /** Last horizontal scale used for rendering. */
    private static int lastOffsetX = 0;
    /** Last vertical scale used for rendering. */
    private static int lastOffsetY = 0;

    /** Application context. */
    private Context context;

    /** Canvas width in pixels. */
    private int canvasWidth;

    /** Canvas height in pixels. */
    private int canvasHeight;

    /** Generated subtitle effect list. */
    private ArrayList<SubtitleEffectsObject> effects = new ArrayList<>();

    /** Completion flags for each word. */
    private HashMap<Integer, Boolean> doneFlags = new HashMap<>();

    /** Word data. */
    private ArrayList<WordInfo> words = new ArrayList<>();

    /**
     * Create a builder for subtitle effects.
     *
     * @param context application context
     * @param words   word list
     * @param width   canvas width in pixels
     * @param height  canvas height in pixels
     */
    public SubtitleEffectBuilder(Context context, ArrayList<WordInfo> words, int width, int height) {
        this.context = context;
        this.words = words;
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    /**
     * Build subtitle effects from each word's existing image without rendering it again.
     *
     * @param scaleX   horizontal scale
     * @param scaleY   vertical scale
     * @return generated subtitle effects
     */
    public final synchronized ArrayList<SubtitleEffectsObject> buildEffects(int scaleX, int scaleY) {
        // Runs synchronously and leaves the stored scale untouched.
        effects.clear();
        ArrayList<WordInfo> wi = TimelineState.getInstance().getWords();
        final int count = wi.size();
        // Cleared so flags from an earlier call cannot hold back completion.
        doneFlags.clear();
        if (count == 0) {
            return effects;
        }
        for (int i = 0; i < count; i++) {
            WordInfo word = wi.get(i);
            word.clearEffects();
            word.getCenter();
            word.getCenter();
            LegacyRenderBridge.getInstance();
            LegacyRenderBridge.getStyle(word.getStyleId()).getFontStyle();
            word.getMaskPath();
            word.isChanged();
            word.setLeft(Double.valueOf(word.getLeftRatio() * scaleX));
            word.setTop(Double.valueOf(word.getTopRatio() * scaleY));
            // Reuses the image path stored by an earlier render; no drawing happens here.
            SubtitleEffectsObject effect = new SubtitleEffectsObject(word.getImagePath(), word.getWidth(), word.getHeight());
            effect.setTimelineRange((int) word.getStart(), (int) word.getEnd());
            effect.setScale(100, 100);
            Rect drawRect = new Rect(word.getLeft().intValue(), word.getTop().intValue(),
                    (int) (word.getLeft() + word.getWidth()), (int) (word.getTop() + word.getHeight() + 0.0));
            effect.setRects(drawRect, drawRect, scaleX, scaleY);
            effects.add(effect);
            word.addEffect(effect);
            // Words past the end of the constructor list are not written back.
            if (i < words.size()) {
                words.set(i, word);
            }
        }
        return effects;
    }

    /**
     * Render subtitle effect images from word list.
     *
     * @param scaleX   horizontal scale
     * @param scaleY   vertical scale
     * @param callback callback that receives generated effects
     */
    public final synchronized void renderEffects(final int scaleX, final int scaleY, final EffectListCallback callback) {
        effects.clear();
        ArrayList<WordInfo> wi = TimelineState.getInstance().getWords();
        final int count = wi.size();
        // Cleared so stale flags from an earlier, longer list cannot block the callback.
        doneFlags.clear();
        if (count == 0) {
            callback.onResult(effects);
            return;
        }
        // Static scale is shared by all instances of this class; cached effects are reused only
        // when it is unchanged.
        boolean normalMode = lastOffsetX == scaleX && lastOffsetY == scaleY;
        lastOffsetX = scaleX;
        lastOffsetY = scaleY;
        boolean isRerender = false;
        for (int i = 0; i < count; i++) {
            doneFlags.put(i, false);
            WordInfo word = wi.get(i);
            int wordId = word.getId();
            WordInfo oldWord = null;
            for (int j = 0, size = words.size(); j < size; j++) {
                WordInfo w = words.get(j);
                if (w.getId() == wordId) {
                    oldWord = w;
                    break;
                }
            }
            // word.equals(null) is false, so isChanged() is only called on a found word.
            if (normalMode && word.equals(oldWord) && !oldWord.isChanged()) {
                // Reused words contribute their stored effects without rendering.
                effects.addAll(word.getEffects());
                // The flag is overwritten on every pass, so the value handed on reflects only the
                // last word in the list.
                isRerender = false;
                doneFlags.put(i, true);
                continue;
            }
            word.clearEffects();
            isRerender = true;
            BackgroundExecutor.execute(new EffectRunnable(i, word, scaleX, scaleY, callback));
        }

        // When every word was reused, the callback fires here on the calling thread; otherwise the
        // last finishing task fires it.
        finishIfComplete(callback, isRerender);
    }

    /**
     * Complete the callback when all words finish rendering.
     *
     * @param listener callback to notify
     * @param needUpdateUi whether TimelineState should be updated
     */
    private void finishIfComplete(EffectListCallback listener, boolean needUpdateUi) {
        boolean allDone = true;
        for (Map.Entry<Integer, Boolean> entry : doneFlags.entrySet()) {
            if (!entry.getValue().booleanValue()) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            if (needUpdateUi) {
                // Stores the constructor list, into which finished tasks have written their words.
                TimelineState.getInstance().setWords(words);
            }
            listener.onResult(effects);
        }
    }

    /**
     * Runnable that renders subtitle images for a single word.
     *
     */
    private final class EffectRunnable implements Runnable {

        /** Renderer used to draw the subtitle bitmap. */
        private SubtitleRenderer renderer;

        /** Effect object that will be added to {@link #effects}. */
        private SubtitleEffectsObject effect;

        /** Index of the word within {@link #words}. */
        private int wordIndex;

        /** Word model. */
        private WordInfo word;

        /** Horizontal scale. */
        private int scaleX;

        /** Vertical scale. */
        private int scaleY;

        /** Callback invoked after rendering finishes. */
        private EffectListCallback callback;

        /**
         * Create a new render task for a single word.
         *
         * @param wordIndex index of the word in {@link #words}
         * @param word      word data
         * @param scaleX     horizontal scale
         * @param scaleY     vertical scale
         * @param callback     callback invoked on completion
         */
        public EffectRunnable(int wordIndex, WordInfo word, int scaleX, int scaleY, EffectListCallback callback) {
            this.wordIndex = wordIndex;
            this.word = word;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.callback = callback;
        }

        @Override
        public final void run() {
            int canvasX = (int) (word.getCenter()[0] * canvasWidth);
            int canvasY = (int) (word.getCenter()[1] * canvasHeight);
            LegacyRenderBridge.getInstance();
            IconItem iconItem = LegacyRenderBridge.getStyle(word.getStyleId());
            FontStyle fontStyle = iconItem.getFontStyle();
            String maskFile = null;
            // Only the first frame's mask is used; a style without frames renders with a null
            // mask.
            if(iconItem.frames.size()>0){
                maskFile = iconItem.frames.valueAt(0).maskPath;
            }
            renderer = new SubtitleRenderer(context, word.getText(),
                    TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                    word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                    word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                    new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, maskFile);
            // One image per word, named by id, so a later render of the same word replaces the
            // file.
            String file = PathUtil.getTempPath("word_" + word.getId(), "png");
            renderer.setOutputPath(file);
            // The path is recorded before save, so it is kept even if no file is written.
            word.setImagePath(file);
            word.setMaskPath(maskFile);
            renderer.save();
            // A changed word is always resized from its ratios; an unchanged word only on a side
            // still equal to 100.
            boolean oldPos = word.isChanged();
            if (oldPos) {
                word.setWidth((int) (word.getWidthRatio() * scaleX));
                word.setHeight((int) (word.getHeightRatio() * scaleY));
            } else {
                if (word.getWidth() == 100) {
                    word.setWidth((int) (word.getWidthRatio() * scaleX));
                }
                if (word.getHeight() == 100) {
                    word.setHeight((int) (word.getHeightRatio() * scaleY));
                }
            }
            word.setLeft(Double.valueOf(word.getLeftRatio() * scaleX));
            word.setTop(Double.valueOf(word.getTopRatio() * scaleY));
            effect = new SubtitleEffectsObject(word.getImagePath(),
                    word.getWidth(), word.getHeight());
            effect.setTimelineRange((int) word.getStart(), (int) word.getEnd());
            effect.setScale(100, 100);
            Rect drawRect = new Rect(word.getLeft().intValue(), word.getTop().intValue(),
                    (int) (word.getLeft() + word.getWidth()), (int) (word.getTop() + word.getHeight()));
            effect.setRects(drawRect, drawRect, scaleX, scaleY);
            synchronized (SubtitleEffectBuilder.this) {
                // Effects are added in completion order, not word order.
                effects.add(effect);
                word.addEffect(effect);
                // Written back over the word with the same id in the constructor list.
                for (int j = 0; j < words.size(); j++) {
                    if (words.get(j).getId() == word.getId()) {
                        words.set(j, word);
                    }
                }
                doneFlags.put(wordIndex, true);
                finishIfComplete(callback, true);
            }
        }
    }
}
