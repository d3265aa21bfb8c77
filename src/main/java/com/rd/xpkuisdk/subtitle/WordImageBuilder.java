/*
 * Turns the timeline's second word list into Sticker models, one per word, each holding
 * SubtitleEffectsObject images that cover the word's time span frame by frame. renderWords
 * compares the scale with the previous call and each word with the same-id word in the constructor
 * list; unchanged words reuse their cached effects, and the rest go to a RenderRunnable on the
 * background executor. Each task saves a png per animation frame, places those images on the
 * timeline according to the icon's segments, writes the word back into the constructor list and
 * flags its index done. finishIfComplete fires the callback once all flags are true, storing the
 * list in TimelineState when the finishing call asks for it. results, doneFlags and words are
 * shared between threads under the builder's monitor, while the last scale is static and shared by
 * every instance.
 */
package com.rd.xpkuisdk.subtitle;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.model.FontStyle;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.Sticker;
import com.rd.xpkuisdk.model.TimingSegment;
import com.rd.xpkuisdk.model.WordFrame;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.ui.SubtitleRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds subtitle Sticker models from words.
 *
 */
public final class WordImageBuilder {

    /**
     * Static, so the previous scale is remembered across all builder instances, not per instance;
     * renderWords reads it to decide whether cached effects may be reused.
     */
    private static int lastOffsetX = 0;
    private static int lastOffsetY = 0;

    private Context context;
    /**
     * The 1024 defaults are always replaced by the constructor arguments.
     */
    private int canvasWidth = 1024;
    private int canvasHeight = 1024;
    /**
     * Holds the caller's list itself, so the write-backs done by each RenderRunnable change the
     * caller's list and are what finishIfComplete hands to TimelineState.
     */
    private ArrayList<WordInfo> words = new ArrayList<>();
    private ArrayList<Sticker> results = new ArrayList<>();

    /**
     * Keyed by the word's index in getSecondWords; false means still rendering, and the map is
     * emptied once the callback has fired.
     */
    private HashMap<Integer, Boolean> doneFlags = new HashMap<>();

    /**
     * @param context  application context
     * @param words    word list
     * @param canvaswidth  canvas width in pixels
     * @param canvasHeight canvas height in pixels
     */
    public WordImageBuilder(Context context, ArrayList<WordInfo> words, int canvaswidth, int canvasHeight) {
        this.context = context;
        this.words = words;
        this.canvasWidth = canvaswidth;
        this.canvasHeight = canvasHeight;
    }

    /**
     * Render subtitle models for words.
     *
     * @param scaleX  horizontal scale
     * @param scaleY  vertical scale
     * @param listener callback that receives generated Sticker models
     */
    public final void renderWords(final int scaleX, final int scaleY, final ModelListCallback listener) {
        // Starts every call from an empty list, so results only holds Stickers added during this
        // render.
        results.clear();
        ArrayList<WordInfo> wi = TimelineState.getInstance().getSecondWords();
        int count = wi.size();
        if (count == 0) {
            listener.onResult(results);
            return;
        }
        // Reuse is only allowed when both scales match the previous call; any change in scale
        // forces every word to render again, because positions and sizes come from ratio times
        // scale.
        boolean normalMode = lastOffsetX == scaleX && lastOffsetY == scaleY;
        lastOffsetX = scaleX;
        lastOffsetY = scaleY;
        boolean isRerender = false;
        // Mark every word pending before any task is dispatched.
        synchronized (this) {
            // Every index must be false before the first task runs, otherwise a quick task could
            // find only its own flag and some earlier true flags in the map and fire the callback
            // too early.
            for (int i = 0; i < count; i++) {
                doneFlags.put(i, false);
            }
        }
        for (int i = 0; i < count; i++) {
            WordInfo word = wi.get(i);

            int wordId = word.getId();
            WordInfo oldWord = null;
            // Locked because running tasks may be replacing entries in words at the same time.
            synchronized (this) {
                for (int j = 0, size = words.size(); j < size; j++) {
                    WordInfo w = words.get(j);
                    if (w.getId() == wordId) {
                        oldWord = w;
                        break;
                    }
                }
            }
            // A word matches when it equals the same-id word from the constructor list and that
            // word is not marked changed; its existing effects are wrapped in a fresh Sticker with
            // the same start and end, and nothing is rendered.
            if (normalMode && word.equals(oldWord) && !oldWord.isChanged()) {
                Sticker frameTime = new Sticker((int) word.getStart(), (int) word.getEnd());
                frameTime.addEffects(word.getEffects());
                synchronized (this) {
                    results.add(frameTime);
                    doneFlags.put(i, true);
                }
                isRerender = false;
                continue;
            }
            word.clearEffects();
            isRerender = true;
            // The task receives index i so that it clears exactly this word's flag when it
            // finishes.
            BackgroundExecutor.execute(new RenderRunnable(i, word, scaleX, scaleY, listener));
        }
        // When every word was reused this call fires the callback at once; otherwise it normally
        // finds pending flags and does nothing, and the last task to finish fires it instead.
        finishIfComplete(listener, isRerender);
    }

    /**
     * Invoke the callback when every word has been rendered.
     *
     * @param listener      callback to notify
     * @param needUpdateUi  whether TimelineState should be updated
     */
    private synchronized void finishIfComplete(ModelListCallback listener, boolean needUpdateUi) {
        // An empty map means the callback for this render has already fired.
        boolean allDone = !doneFlags.isEmpty();
        // Any single false flag keeps the callback from firing.
        for (Map.Entry<Integer, Boolean> entry : doneFlags.entrySet()) {
            if (!entry.getValue()) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            // Clearing before notifying makes every later call see an empty map, so the callback
            // fires at most once per render.
            doneFlags.clear();
            if (needUpdateUi) {
                // Publishes the constructor list, which now holds the written-back words, as the
                // timeline's second words.
                TimelineState.getInstance().setSecondWords(words);
            }
            // Runs on whichever thread completed the set, with the builder's lock held.
            listener.onResult(results);
        }
    }

    /**
     * Task that renders a single word into a subtitle image.
     *
     */
    private final class RenderRunnable implements Runnable {
        private SubtitleRenderer renderer;
        private int wordIndex;
        private WordInfo word;
        private int scaleX;
        private int scaleY;
        private ModelListCallback callback;
        private SubtitleEffectsObject effect;
        /**
         * One Sticker per word, spanning the word's start to end and collecting every frame effect
         * this task creates; it is added to results once the task finishes.
         */
        private Sticker timeRange;

        /** Duration of a single animation frame. */
        private int frameDuration = 100;

        /**
         * @param wordIndex index of the word in the list
         * @param word      word data
         * @param scaleX     horizontal scale
         * @param scaleY     vertical scale
         * @param callback     callback invoked on completion
         */
        public RenderRunnable(int wordIndex, WordInfo word, int scaleX, int scaleY, ModelListCallback callback) {
            this.wordIndex = wordIndex;
            this.word = word;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.callback = callback;
            // Start and end are truncated to int here, and the same truncation is used for every
            // frame time below.
            timeRange = new Sticker((int) this.word.getStart(), (int) this.word.getEnd());

        }

        @Override
        public final void run() {
            // The center is a ratio of the canvas, e.g. 0.5 * 1024 = 512 px, and it is the anchor
            // passed to every SubtitleRenderer.
            int canvasX = (int) (word.getCenter()[0] * canvasWidth);
            int canvasY = (int) (word.getCenter()[1] * canvasHeight);
            // Changed words always get their size from ratio times scale; unchanged ones are only
            // resized when width or height is still exactly 100, e.g. widthRatio 0.25 * 720 = 180.
            if (word.isChanged()) {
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
            // Position is recomputed from ratios on every render, so it follows the current scale.
            word.setLeft(Double.valueOf(word.getLeftRatio() * scaleX));
            word.setTop(Double.valueOf(word.getTopRatio() * scaleY));
            // The returned instance is not used; the style is looked up through the static
            // getStyle.
            RenderBridge.getInstance();
            IconItem iconItem = RenderBridge.getStyle(word.getStyleId());
            // One rectangle is shared by every frame effect of this word, so all frames are drawn
            // at the same place and size.
            Rect drawRect = new Rect(word.getLeft().intValue(), word.getTop().intValue(),
                    (int) (word.getLeft() + word.getWidth()), (int) (word.getTop() + word.getHeight()));
            // Build a styled image for each frame of the icon animation.
            FontStyle fontStyle = iconItem.getFontStyle();
            // Frame length is the time gap between the first two frames, replacing the default
            // 100; the icon must therefore have at least two frames.
            frameDuration = iconItem.frames.valueAt(1).time - iconItem.frames.valueAt(0).time;
            // Only the whole-loop branch below uses this span.
            int duration = (int) (word.getEnd() - word.getStart());
            // The segment count selects the layout: 2 means intro then looping body, 3 means
            // intro, looping middle and outro, and any other count loops the whole animation.
            int mode3Length = iconItem.segments.size();
            if (mode3Length == 2 || mode3Length == 3) {
                //首先处理开头

                TimingSegment startTimeRange = iconItem.segments.get(0);
                // Intro frame count is intro length over frame length, e.g. 500 / 100 = 5 frames,
                // j = 0 to 4.
                int startSteps = (int) (startTimeRange.getDuration() / frameDuration);

                for (int j = 0; j < startSteps; j++) {
                    WordFrame frame = iconItem.frames.valueAt(j);
                    if (frame != null) {
                        renderer = new SubtitleRenderer(context, word.getText(),
                                TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                        // Word id, frame index and segment start go into the name so that each
                        // frame gets its own png and a re-render of the same frame replaces it.
                        String file = PathUtil.getTempPath("word_" + word.getId() + "j_m_" + j + "_" + startTimeRange.getStart(), "png");
                        renderer.setOutputPath(file);
                        renderer.save();
                        // An effect is only created when save actually produced the file; frames
                        // that fail to save are left out.
                        final File isExist = new File(file);
                        if (isExist.exists()) {
                            effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());
                            // Intro frames are laid back to back from the word's start, e.g. start
                            // 2000, j = 3 gives 2300 to 2400.
                            int start = (int) word.getStart() + frameDuration * j;
                            // Frames that would begin at or after the word's end are dropped, so a
                            // short word only shows part of the intro.
                            if (start < word.getEnd()) {
                                int end = start + frameDuration;
                                effect.setTimelineRange(start, end);
                                effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                word.addEffect(effect);
                                timeRange.addEffect(effect);
                            }
                        }
                    }
                }
                //首先处理开头中间的部分
                int firstEnd = (int) (word.getStart() + startTimeRange.getDuration());
                // The later segments only exist when the intro ends before the word does.
                if (firstEnd < word.getEnd()) {
                    //开头到最开始是单独的循环播放
                    if (mode3Length == 2) {
                        int singlePlayDuration = (int) (word.getEnd() - firstEnd);
                        TimingSegment singleRange = iconItem.segments.get(1);
                        int singleStart = (int) (singleRange.getStart() / frameDuration);
                        int singleEnd = (int) (singleRange.getDuration() / frameDuration);
                        int singleDuration = singleRange.getDuration();
                        // Loop count rounds up so the body covers the rest of the word, e.g. word
                        // 0 to 3000, intro 500, segment 1000: ceil(2500 / 1000) = 3 passes.
                        int maxLoop = (int) Math.ceil((singlePlayDuration + 0.0) / singleDuration);

                        int max = singleStart + singleEnd;
                        // Also capped at the frame count so a segment running past the last frame
                        // stops early.
                        for (int j = singleStart; j < max && j < iconItem.frames.size(); j++) {
                            WordFrame frame = iconItem.frames.valueAt(j);
                            if (frame != null) {
                                renderer = new SubtitleRenderer(context, word.getText(),
                                        TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                        word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                        word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                        new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                                String file = PathUtil.getTempPath("word_" + word.getId() + "j_" + j + "begin_" + singleRange.getStart(), "png");
                                renderer.setOutputPath(file);
                                renderer.save();
                                final File isExist = new File(file);
                                if (isExist.exists()) {
                                    for (int k = 0; k < maxLoop; k++) {
                                        effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());

                                        // Frame j of pass k starts at firstEnd + offset in segment
                                        // + k * segment length, e.g. 500 + 200 + 1000 = 1700; the
                                        // check below drops anything from the word's end on.
                                        int start = firstEnd + (j - singleStart) * frameDuration + singleDuration * k;
                                        if (start < word.getEnd()) {
                                            int end = start + frameDuration;
                                            effect.setTimelineRange(start, end);
                                            effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                            word.addEffect(effect);
                                            timeRange.addEffect(effect);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (mode3Length == 3) {
                        //最后一段单独处理
                        TimingSegment lastRange = iconItem.segments.get(2);

                        // Taken when the outro fits in the time left after the intro.
                        if (lastRange.getDuration() < (word.getEnd() - firstEnd)) {
                            // The last segment plays up to the end; the middle segment loops before it.
                            int lastStart = (int) (lastRange.getStart() / frameDuration);
                            // Exclusive frame index one past the outro, computed from the
                            // segment's end time.
                            int lastEnd = (int) (lastRange.getEnd() / frameDuration);
                            // Absolute time at which the outro begins, e.g. end 4000 - outro 800 =
                            // 3200.
                            int lastPlayDuration = (int) (word.getEnd()-lastRange.getDuration());

                            for (int j = lastStart; j < lastEnd; j++) {
                                WordFrame frame = iconItem.frames.valueAt(j);
                                if (frame != null) {
                                    renderer = new SubtitleRenderer(context, word.getText(),
                                            TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                            word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                            word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                            new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                                    String file = PathUtil.getTempPath("word_" + word.getId() + "j_" + j + "begin_" + startTimeRange.getStart(), "png");
                                    renderer.setOutputPath(file);
                                    renderer.save();
                                    final File isExist = new File(file);
                                    if (isExist.exists()) {
                                        effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());
                                        // Outro frames are laid back to back from that time, e.g.
                                        // 3200, 3300, and so on.
                                        int start = lastPlayDuration + frameDuration * (j - lastStart);
                                        if (start < word.getEnd()) {
                                            int end = start + frameDuration;
                                            effect.setTimelineRange(start, end);
                                            effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                            word.addEffect(effect);
                                            timeRange.addEffect(effect);
                                        }
                                    }
                                }
                            }
                            //这个时候middle有可能是循环播放的
                            int loopPlayDuration = (int) (word.getEnd() - lastRange.getDuration());
                            TimingSegment middleRange = iconItem.segments.get(1);
                            int middleDuration = middleRange.getDuration();
                            int middleStart = (int) (middleRange.getStart() / frameDuration);
                            // Passes needed to fill the gap between intro and outro, e.g. intro
                            // ends 500, outro starts 3200, middle 1000: ceil(2700 / 1000) = 3.
                            int maxLoop = (int) Math.ceil((loopPlayDuration-firstEnd+0.0) / middleDuration);

                            // The middle segment holds middleDuration / frameDuration frames
                            // starting at its own first index.
                            int max = middleStart + middleDuration / frameDuration;
                            for (int j = middleStart; j < max; j++) {
                                WordFrame frame = iconItem.frames.valueAt(j);
                                if (frame != null) {
                                    renderer = new SubtitleRenderer(context, word.getText(),
                                            TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                            word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                            word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                            new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                                    String file = PathUtil.getTempPath("word_" + word.getId() + "j_" + j + "begin_" + middleRange.getStart(), "png");
                                    renderer.setOutputPath(file);
                                    renderer.save();
                                    final File isExist = new File(file);
                                    if (isExist.exists()) {
                                        for (int m = 0; m < maxLoop; m++) {
                                            effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());
                                            int start = firstEnd + (j - middleStart) * frameDuration+middleDuration*m;
                                            // The loop is cut at the outro's start rather than the
                                            // word's end, so middle frames never overlap the
                                            // outro.
                                            if (start < loopPlayDuration) {
                                                int end = start + frameDuration;
                                                effect.setTimelineRange(start, end);
                                                effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                                word.addEffect(effect);
                                                timeRange.addEffect(effect);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Taken when the outro does not fit after the intro; the outro frames
                            // then follow the intro at once, with no middle loop, and are cut off
                            // at the word's end.
                            int middleRangeBegin = (int) (word.getStart() + startTimeRange.getDuration());
                            int start3 = (int) (lastRange.getStart() / frameDuration);

                            // j runs from the outro's frame index for as many frames as the
                            // remaining time holds, e.g. 1500 / 100 = 15.
                            int max = start3 + (int) ((word.getEnd() - middleRangeBegin) / frameDuration);
                            // Here the name holds the frame count, used as the bound for j.
                            int maxLoop = iconItem.frames.size();
                            for (int j = start3; j < max; j++) {
                                if(j < maxLoop) {
                                    WordFrame frame = iconItem.frames.valueAt(j);
                                    if (frame != null) {
                                        renderer = new SubtitleRenderer(context, word.getText(),
                                                TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                                word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                                word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                                new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                                        String file = PathUtil.getTempPath("word_" + word.getId() + "j_" + j + "begin_" + startTimeRange.getStart(), "png");
                                        renderer.setOutputPath(file);
                                        renderer.save();
                                        final File isExist = new File(file);
                                        if (isExist.exists()) {
                                            effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());
                                            // Outro frames start right after the intro, e.g. intro
                                            // end 500, j - start3 = 2 gives 700.
                                            int start = middleRangeBegin + frameDuration * (j - start3);
                                            if (start < word.getEnd()) {
                                                int end = start + frameDuration;
                                                effect.setTimelineRange(start, end);
                                                effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                                word.addEffect(effect);
                                                timeRange.addEffect(effect);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without start and end segments every frame repeats once per animation cycle.
                int maxLoop = (int) Math.ceil((duration + 0.0) / iconItem.loopLength);
                // With no intro or outro every frame of the icon is rendered once and repeated
                // below.
                int frameCount = iconItem.frames.size();
                for (int j = 0; j < frameCount; j++) {
                    WordFrame frame = iconItem.frames.valueAt(j);
                    if (frame != null) {
                        renderer = new SubtitleRenderer(context, word.getText(),
                                TextUtils.isEmpty(word.getFont()) ? fontStyle.getFont() : word.getFont(),
                                word.getTextColor() == -1 ? fontStyle.getColor() : word.getTextColor(),
                                word.getStrokeColor(), word.getStrokeWidth(), new Point(canvasWidth, canvasHeight),
                                new Point(canvasX, canvasY), word.getAngle(), word.getScale(), iconItem, frame.maskPath);

                        // Name carries only id and frame index, since this path has no segment
                        // start to tell frames apart.
                        String file = PathUtil.getTempPath("word_" + word.getId() + "j_" + j, "png");
                        renderer.setOutputPath(file);
                        renderer.save();
                        final File isExist = new File(file);
                        if (isExist.exists()) {
                            for (int k = 0; k < maxLoop; k++) {
                                effect = new SubtitleEffectsObject(file, word.getWidth(), word.getHeight());
                                // Copy k of frame j starts one loop length later than copy k - 1,
                                // e.g. start 0, frame 100, loop 1000, j = 3, k = 1 gives 1300;
                                // copies at or past the word's end are dropped.
                                int start = (int) word.getStart() + frameDuration * j + iconItem.loopLength * k;
                                if (start < word.getEnd()) {
                                    int end = start + frameDuration;
                                    effect.setTimelineRange(start, end);
                                    effect.setRects(drawRect, drawRect, scaleX, scaleY);
                                    word.addEffect(effect);
                                    timeRange.addEffect(effect);
                                }
                            }
                        }
                    }
                }
            }
            // Tasks run concurrently, so results, words and doneFlags are only changed under the
            // builder's lock; Stickers enter results in the order words finish, not in list order.
            synchronized (WordImageBuilder.this) {
                results.add(timeRange);
                // Written back over the word with the same id in the constructor list.
                for (int j = 0; j < words.size(); j++) {
                    if (words.get(j).getId() == word.getId()) {
                        words.set(j, word);
                    }
                }
                // Marks only this task's word, which renderWords had set to false before
                // dispatching.
                doneFlags.put(wordIndex, true);
            }
            // Called outside the block because finishIfComplete takes the same lock itself.
            finishIfComplete(callback, true);
        }
    }
}
