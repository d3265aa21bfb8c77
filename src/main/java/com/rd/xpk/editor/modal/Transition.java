/*
 * Base for a transition between two clips that trims working copies of both so the overlap has a
 * usable length. setImages or cloneImages store copies of the outgoing and incoming clip.
 * prepare(width, height, editor) then cuts the first copy to its last stretch and the second copy
 * to its first stretch, sizing each against duration and against any neighbouring transitions,
 * evens the two lengths, and calls the subclass prepare(editor). The ready flag stops that work
 * from repeating until the output size changes, and once ready, getDuration reports the trimmed
 * length of the first copy. The native handles of both copies are passed to native array slot 2 on
 * every prepare call, and writeToParcel and readFields must keep the same field order.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 转场效果基类。子类需要实现 prepare(EnhanceVideoEditor) 方法。
 */
public abstract class Transition extends MediaObject {

    /**
     * Clip references given to the constructor; resolveFirst and resolveSecond prefer them over
     * any editor lookup, and they are only read here, never trimmed.
     */
    private ImageObject fromImage;
    private ImageObject toImage;
    /**
     * Requested transition length, used as the upper bound when trimming; getDuration returns it
     * until the copies are prepared.
     */
    protected int duration = 0;
    protected static int defaultDuration = 0;
    /**
     * Set from the result of the subclass prepare(editor); while true, prepare(width, height,
     * editor) skips all trimming.
     */
    private boolean ready;

    /**
     * Working copies of the two clips, owned by this transition: they are trimmed, released,
     * finalized and parcelled here.
     */
    private ImageObject firstImage;
    private ImageObject secondImage;

    /**
     * @hide
     */
    protected Transition() {
    }

    /**
     * 构造函数
     */
    protected Transition(ImageObject from, ImageObject to) {
        fromImage = from;
        toImage = to;
    }

    /**
     * 获取持续时间
     */
    @Override
    public final int getDuration() {
        int duration = this.duration;
        // Example: with duration 1000 and the first copy trimmed to 800, this returns 800 once
        // ready is true and 1000 before that.
        if (firstImage != null && ready)
            duration = firstImage.getDuration();
        return duration;
    }

    @Override
    public final void prepare(int width, int height,
                            EnhanceVideoEditor videoEditor) {
        // All trimming and native updates run under this object's monitor, so concurrent prepare
        // calls on one transition do not interleave.
        synchronized (this) {
            synchronized (this) {
                // A change from a previous nonzero output size invalidates the earlier trim; on
                // the first call, while width and height are still 0, ready is not reset.
                if (width != getWidth() && getWidth() != 0
                        || height != getHeight() && getHeight() != 0) {
                    ready = false;
                }
                setWidth(width);
                setHeight(height);

                if (!ready) {
                    // 执行调整
                    if (firstImage != null) {
                        // The length budget comes from the live clip (fromImage, or the editor's
                        // current object), while the resulting trim is applied to the copy.
                        ImageObject first = resolveFirst(true, videoEditor);
                        Transition lastTran = (Transition) videoEditor.getMediaObject(first.getInTransitionId());
                        int lastDur = 0;
                        if (lastTran != null)
                            lastDur = lastTran.getDuration();
                        int previous = firstImage.getClipEnd();
                        // Example: the first clip's edit length is 5000, the transition before it
                        // lasts 500 and duration is 1000, so min(5000-300-500, 1000) = 1000, and
                        // the copy keeps the last 1000 before its clip end.
                        int length = Math.min(first.computeDuration(true) - 300 - lastDur,
                                duration);
                        // The floor of 300 keeps a minimum overlap on short clips; a 600 clip
                        // after a 500 transition gives min(-200, duration) = -200, which is raised
                        // to 300.
                        length = Math.max(300, length);
                        // The end stays at the copy's current clip end; only the start moves back
                        // by length.
                        int offset = previous - length;
                        firstImage.setClipRange(offset, previous);

                    }

                    if (secondImage != null) {

                        ImageObject second = resolveSecond(true, videoEditor);

                        Transition nextTran = (Transition) videoEditor
                                .getMediaObject(second.getOutTransitionId());
                        int nextDur = 0;
                        if (nextTran != null) {
                            nextDur = nextTran.getDuration();
                            // If this transition, the next one and 300 do not fit in the clip, the
                            // next transition counts as half the clip's edit length. Example: a
                            // 2000 clip with 1000 and 1000 gives 2300 > 2000, so nextDur becomes
                            // 1000.
                            if (duration + nextDur + 300 > second
                                    .getDuration())
                                nextDur = second.computeDuration(true) / 2;
                        }

                        int offset = secondImage.getClipStart();
                        // Here the 300 floor is applied before the duration cap, so length never
                        // exceeds duration. Example: edit length 3000, nextDur 500 and duration
                        // 1000 give min(max(300, 2200), 1000) = 1000, taken from the copy's clip
                        // start.
                        int length = Math.min(
                                Math.max(300,
                                        second.computeDuration(true)
                                                - 300 - nextDur),
                                duration);
                        int end = offset + length;
                        secondImage.setClipRange(offset, end);

                    }

                    // 保持一致
                    if (firstImage != null && secondImage != null && firstImage.getDuration() != secondImage.getDuration()) {
                        // Both copies are cut to the shorter length so the two sides of the
                        // transition last equally long; for example, 1000 and 800 both become 800.
                        int newDuration = Math.min(firstImage.getDuration(), secondImage.getDuration());
                        if (firstImage.getDuration() != newDuration) {
                            // The first copy keeps its end and moves its start forward.
                            int end = firstImage.getClipEnd();
                            int offset = end - newDuration;
                            // Speed 0 (unset) plays unscaled, like computeDuration.
                            if (firstImage instanceof VideoObject && ((VideoObject) firstImage).getSpeed() != 0) {
                                VideoObject videoObject = ((VideoObject) firstImage);
                                VideoObject videoObjectClone = videoObject;
                                // VideoObject.computeDuration(false) divides by speed, so the source
                                // range is newDuration times speed. At speed 2.0, a length of 1000
                                // needs 2000 of source.
                                offset = end - (int) (videoObjectClone.getSpeed() * newDuration);
                            }
                            firstImage.setClipRange(offset, end);
                        }

                        if (secondImage.getDuration() != newDuration) {
                            // The second copy keeps its start and moves its end back; for a video
                            // at speed s, the source span is s times newDuration, as with the
                            // first copy.
                            int offset = secondImage.getClipStart();
                            int end = offset + newDuration;
                            if (secondImage instanceof VideoObject && ((VideoObject) secondImage).getSpeed() != 0) {
                                VideoObject videoObject = ((VideoObject) secondImage);
                                VideoObject videoObjectClone = videoObject;
                                end = offset + (int) (videoObjectClone.getSpeed() * newDuration);
                            }
                            secondImage.setClipRange(offset, end);
                        }

                    }

                    // The subclass builds its effect from the trimmed copies; a false result
                    // leaves ready unset, so trimming runs again on the next call.
                    ready = prepare(videoEditor);
                }

                // Handles are pushed on every call, even when trimming was skipped: index 0 takes
                // the first copy, index 1 the second, and 0 is passed when a copy is absent.
                native_setArrayData(2, 0,
                        firstImage == null ? 0 : firstImage.m_lNativeHandle);
                native_setArrayData(
                        2,
                        1,
                        secondImage == null ? 0
                                : secondImage.m_lNativeHandle);
            }
        }
    }

    @Override
    protected void readFields(Parcel source) {
        super.readFields(source);
        // Reads in exactly the order writeToParcel writes: the ready byte, duration, then a
        // presence byte before each copy. fromImage and toImage are not parcelled.
        ready = source.readByte() == 1;
        duration = source.readInt();

        if (source.readByte() == 1)
            firstImage = source.readParcelable(ImageObject.class.getClassLoader());

        if (source.readByte() == 1)
            secondImage = source.readParcelable(ImageObject.class.getClassLoader());


    }

    /**
     * With resolve true, this prefers the constructor clip, then the editor's object with the
     * copy's native id, and falls back to the copy itself; with resolve false it returns the copy
     * directly.
     */
    private ImageObject resolveFirst(boolean resolve,
                                     EnhanceVideoEditor videoEditor) {
        if (resolve) {
            if (fromImage != null)
                return fromImage;
            if (firstImage != null && videoEditor != null) {
                ImageObject imageObject = (ImageObject) videoEditor
                        .getMediaObject(firstImage.getNativeId());
                if (imageObject != null)
                    return imageObject;
            }
        }
        return firstImage;

    }

    /**
     * Mirrors resolveFirst for the incoming clip, using toImage and the second copy.
     */
    private ImageObject resolveSecond(boolean resolve,
                                      EnhanceVideoEditor videoEditor) {
        if (resolve) {
            if (toImage != null)
                return toImage;
            if (secondImage != null && videoEditor != null) {
                ImageObject imageObject = (ImageObject) videoEditor
                        .getMediaObject(secondImage.getNativeId());
                if (imageObject != null)
                    return imageObject;
            }
        }
        return secondImage;

    }

    /**
     * 设置第一个图片。
     */
    protected final void setFirstImage(ImageObject first) {
        // Stores the given object itself rather than a copy, and drops any second image, so
        // prepare trims only the first side.
        firstImage = first;
        secondImage = null;

    }

    /**
     * 链接一对图片。
     */
    protected final void linkImages(ImageObject first,
                                            ImageObject second) {
        // Registers this transition on both clips without storing or copying them.
        first.setOutTransition(this);
        second.setInTransition(this);
    }


    /**
     * 克隆一对图片。
     */
    protected final void cloneImages(ImageObject first,
                                             ImageObject second, boolean lazy) {
        // Non-lazy copies of videos stay VideoObject, so the speed-aware branches in prepare apply
        // to them; lazy or non-video input is copied as a plain ImageObject.
        if (first instanceof VideoObject && !lazy)
            firstImage = new VideoObject((VideoObject) first);
        else
            firstImage = new ImageObject(first);
        // The copy takes the source's native id so resolveFirst can find the live clip in the
        // editor by that id.
        firstImage.setNativeId(first.getNativeId());
        if (second instanceof VideoObject && !lazy)
            secondImage = new VideoObject((VideoObject) second);
        else
            secondImage = new ImageObject(second);
        secondImage.setNativeId(second.getNativeId());

    }

    @Override
    protected final int initNativeId() {
        setNativeId(hashCode());
        return 2;
    }

    /**
     * 创建一个转场效果。
     *
     * @param from 从……
     * @param to   到……
     * @return 转场效果
     */
    public abstract Transition create(ImageObject from,
                                              ImageObject to);

    @Override
    public final void release() {
        // Releases this object, then both owned copies, and clears them so later prepare calls
        // skip the trimming branches.
        super.release();
        if (firstImage != null) {

            firstImage.release();
            firstImage = null;
        }
        if (secondImage != null) {
            secondImage.release();
            secondImage = null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public final MediaObject copy() {
        // clone() delegates here, so both clone and copy throw an unchecked RuntimeException
        // rather than CloneNotSupportedException.
        throw new RuntimeException("Not support!");
    }

    /**
     * 准备项目。
     */
    protected abstract boolean prepare(EnhanceVideoEditor videoEditor);

    /**
     * 设置图片。
     */
    protected final void setImages(ImageObject first,
                                           ImageObject second) {
        // Always makes full copies, keeping VideoObject for video input.
        cloneImages(first, second, false);
    }

    /**
     * 获取第一张图片。
     */
    protected final ImageObject getFirstImage() {

        // Returns the stored copy without consulting fromImage or the editor.
        return resolveFirst(false, null);
    }

    /**
     * 获取第一张图片。
     */
    protected final ImageObject getFirstImageResolved() {

        // With a null editor, resolution can only return fromImage or fall back to the copy.
        return resolveFirst(true, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (firstImage != null) {
            firstImage.finalize();
            firstImage = null;
        }

        if (secondImage != null) {
            secondImage.finalize();
            secondImage = null;
        }
    }

    /**
     * 获取第二张图片。
     */
    protected final ImageObject getSecondImage() {
        return resolveSecond(false, null);
    }

    /**
     * 获取第二张图片。
     */
    protected final ImageObject getSecondImageResolved() {

        return resolveSecond(true, null);
    }

    /**
     * 刷新图片的标识。
     */
    protected final void refreshImages() {
        // Gives each copy a fresh id from its own hashCode, so later resolution looks up the
        // copies' ids instead of the source clips' ids.
        if (firstImage != null)
            firstImage.setNativeId(firstImage.hashCode());
        if (secondImage != null)
            secondImage.setNativeId(secondImage.hashCode());
    }

    /**
     * Computes the same value as getDuration.
     */
    public final int getTotalDuration() {
        int duration = this.duration;
        if (firstImage != null && ready)
            duration = firstImage.getDuration();
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The field order must match readFields; the presence byte before each copy lets a null
        // copy be skipped on read.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeInt(duration);

        if (firstImage != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(firstImage, flags);
        } else
            dest.writeByte((byte) 0);

        if (secondImage != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(secondImage, flags);
        } else
            dest.writeByte((byte) 0);
    }
}
