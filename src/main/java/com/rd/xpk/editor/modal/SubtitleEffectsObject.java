package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕特效对象
 *
 * @hide
 */
public class SubtitleEffectsObject extends ImageObject {

    protected int status;

    /**
     * @hide
     */
    protected SubtitleEffectsObject() {
    }

    /**
     * 构造函数
     *
     * @param originWidth  字幕素材宽度
     * @param originHeight 字幕素材高度
     */
    public SubtitleEffectsObject(int originWidth, int originHeight) {
        // Both times start at -1 until the caller sets them. setStartTime and setEndTime write
        // value slots 0 and 1.
        setWidth(originWidth);
        setHeight(originHeight);
        status = 0;

        setStartTime(-1);
        setEndTime(-1);
    }

    /**
     * 构造函数
     *
     * @param other 复制对象
     */
    public SubtitleEffectsObject(SubtitleEffectsObject other) {
        super(other);
    }

    /**
     * 构造函数
     *
     * @param path         字幕素材路径
     * @param originWidth  字幕素材宽度
     * @param originHeight 字幕素材高度
     */
    public SubtitleEffectsObject(String path, int originWidth, int originHeight) {
        this(originWidth, originHeight);
        setPath(path);
    }

    /**
     * 设置字幕素材路径
     *
     * @param index 位置
     * @param path  字幕素材路径
     */
    public final boolean setSourceAt(long index, String path) {
        // The first argument is always -1 here. Only the index and the path come from the caller.
        return super.setTimedPath(-1, index, path);
    }

    /**
     * 设置起始时间
     *
     * @param time 起始时间
     */
    public final void setStartTime(int time) {
        super.setParam(0, time);
    }

    @Override
    protected final void readFields(Parcel source) {
        super.readFields(source);
    }

    /**
     * Scales the picture to these percentages of its size; 100, 100 keeps it as it is.
     */
    public final void setScale(int widthPercent, int heightPercent) {
        setSize(getWidth() * widthPercent / 100, getHeight() * heightPercent / 100);
    }

    public final void enableLoop() {
        super.setParam(2, 1L);
    }

    @Override
    protected final int initNativeId() {
        // Every call to initNativeId resets the id from hashCode(), replacing any id set before.
        setNativeId(hashCode());

        return 5;
    }

    @Override
    public final void applyRects(Rect inputRect, Rect outRect) {
        // A null input rect is still written, as 0, so it replaces whatever slot 16 held before.
        long input = 0;
        if (inputRect != null)
            input = packRect(inputRect);
        native_setData(16, input);
        // 非静态动画且未指定输出矩形时，沿用输入矩形
        if (getAnimation().ordinal() > MediaObject.AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()
                && inputRect != null && !inputRect.isEmpty()
                && (outRect == null || outRect.isEmpty()))
            outRect = new Rect(inputRect);
        long output = 0;
        if (outRect != null)
            output = packRect(outRect);
        native_setData(17, output);
    }

    /**
     * 设置结束时间
     *
     * @param time 结束时间
     */
    public final void setEndTime(int time) {
        super.setParam(1, time);
    }

    /**
     * @hide
     */
    public static final Parcelable.Creator<SubtitleEffectsObject> CREATOR = new Parcelable.Creator<SubtitleEffectsObject>() {
        @Override
        public final SubtitleEffectsObject createFromParcel(Parcel source) {
            // The protected no-argument constructor is used so that every field comes from the
            // parcel, not from the -1 time defaults.
            SubtitleEffectsObject mediaObject = new SubtitleEffectsObject();
            mediaObject.readFields(source);
            return mediaObject;
        }

        @Override
        public final SubtitleEffectsObject[] newArray(int size) {
            return new SubtitleEffectsObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

}
