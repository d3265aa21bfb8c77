/*
 * Models a still image clip whose size, rects, animation and rotation sit in numbered native
 * slots, with the display mode also kept in a Java field. The constructors write defaults. Later,
 * prepare fits the image's aspect ratio to the output frame. For zoom animations it also stores
 * that rect, together with a copy scaled by 1.05 about the frame centre, as the from and to rects.
 * Crop, rotation and size all feed getAspectRatio, so applyRects and setRotation recompute the
 * mode after changing them.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 图片业务实体类
 */

public class ImageObject extends MediaObject {

    /**
     * Builds through the no-argument constructor so the defaults exist, and readFields then
     * overwrites them.
     */
    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        public final ImageObject createFromParcel(Parcel parcel) {
            ImageObject mediaParcel = new ImageObject();
            mediaParcel.readFields(parcel);
            return mediaParcel;
        }

        public final ImageObject[] newArray(int i) {
            return new ImageObject[i];
        }
    };

    /**
     * valueA and valueB serve as mode values 1 and 2, and valueA is also the index in array 4
     * where setMode mirrors the mode.
     */
    protected final int valueA = 1;
    protected final int valueB = 2;
    protected final int valueC = 3;
    protected final int valueD = 3;
    /**
     * Bit mask that setFlagEnabled toggles in the flags word and that setFrameDuration tests.
     */
    protected final long valueLong = 1;
    protected int mode = valueB;

    protected ImageObject() {
        setFlagEnabled(false);
        setMode(valueB);
        setArrayValue(2, 0);
        setArrayValue(valueD, 0);
    }

    /**
     * 拷贝实体字段
     *
     * @param imageObject 被拷贝的图片对象
     */
    public ImageObject(ImageObject imageObject) {
        // Mode is held in Java, so it is copied here; without this line the copy would keep mode 2
        // from the field initializer.
        super(imageObject);
        this.mode = imageObject.mode;
    }

    /**
     * 编辑的图片对象构造函数
     *
     * @param path     图片地址
     * @param duration 时长，小于等于 0 时为 4000
     * @param outW     图片的宽度
     * @param outH     图片的高度
     */
    public ImageObject(String path, int duration, int outW, int outH) {
        this();
        int dur;
        if (duration <= 0) {
            dur = 4000;
        } else {
            dur = duration;
        }

        //设置宽高和时长
        this.setWidth(outW);
        this.setHeight(outH);
        super.setDuration(dur);

        //设置图片路径
        this.setPath(path);
        //应用动画
        applyDefaultAnimation();
        // Portrait images or a non-empty crop switch to mode 1, which prepare fits inside the
        // frame: a 1080x1920 image gives 0.5625 and mode 1, while 1920x1080 keeps mode 2, which
        // fills the frame.
        if (getAspectRatio() < 1 || !getEffectiveRect().isEmpty()) {
            setMode(valueA);
        }
    }

    @Override
    protected int initNativeId() {
        // Stores the object's hash as its native id in slot 1; the returned 0 is what the base
        // constructor writes to slot 0.
        setNativeId(this.hashCode());
        return 0;
    }

    /**
     * 设置起始和结束区域（浮点），宽高都大于 0 时同时设置输出宽高
     *
     * @param sourceRect 起始区域
     * @param dstRect    结束区域
     * @param sourceW    输出宽度
     * @param sourceH    输出高度
     */
    private void setRectsF(RectF sourceRect, RectF dstRect, int sourceW, int sourceH) {

        // A null rect is stored as 0, which unpackRect reads back as an empty rect.
        long fromRect = 0;
        if (sourceRect != null) {
            fromRect = packRect(sourceRect);
        }
        native_setData(14, fromRect);
        long toRect = 0;
        if (dstRect != null) {
            toRect = packRect(dstRect);
        }
        native_setData(15, toRect);
        if (sourceW > 0 && sourceH > 0) {
            setOutWidth(sourceW);
            setOutHeight(sourceH);
        }

    }

    /**
     * @param outW               输出宽度
     * @param outH               输出高度
     * @param enhanceVideoEditor 编辑器
     * @see MediaObject#prepare(int, int, EnhanceVideoEditor)
     */
    @Override
    public final void prepare(int outW, int outH, EnhanceVideoEditor enhanceVideoEditor) {
        // Ratios are floored to two decimals before comparing, so a 1920x1080 image (1.77) on a
        // 1280x720 output (1.77) keeps the whole frame; mode 0 leaves the view rect unset.
        Rect viewRect = new Rect(0, 0, outW, outH);
        // 模式 0 不设置显示区域，模式 2 填满画面，其他模式完整显示在画面内
        float videoAR2 = round(getAspectRatio());
        if (mode == 0) {
            viewRect = null;
        } else if (videoAR2 != round(outW / (float) outH)) {
            switch (mode) {
                case 2:
                    // Mode 2 covers the frame: ratio 0.56 on 1280x720 gives the rect
                    // 0,-783,1280,1503, which overflows at the top and bottom.
                    fitRect(videoAR2, outW, outH, viewRect);
                    break;
                default: {
                    // Other modes fit inside: ratio 0.56 on 1280x720 gives width round(403.2)=403,
                    // which fits, so the rect is 438,0,841,720.
                    int width = Math.round(outH * videoAR2);
                    if (outW >= width) {
                        viewRect.left = (outW - width) / 2;
                        viewRect.right = viewRect.left + width;
                        viewRect.top = 0;
                        viewRect.bottom = outH;
                    } else {
                        // The image is wider than the frame, so it takes the full width and is
                        // centred vertically: ratio 2.0 on 1280x720 gives height 640 and rect
                        // 0,40,1280,680.
                        int height = (int) (outW / videoAR2);
                        viewRect.left = 0;
                        viewRect.right = outW;
                        viewRect.top = (outH - height) / 2;
                        viewRect.bottom = viewRect.top + height;
                    }
                    break;
                }
            }
        }
        if (viewRect != null) {
            setRects(viewRect, null, outW, outH);
        }
        if (getAnimation() == AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT) {
            RectF sourceRect = new RectF(viewRect);
            RectF dstRect = new RectF();
            // The matrix is static and shared by every MediaObject, hence the reset. Scaling
            // 0,0,1280,720 by 1.05 about 640,360 gives -32,-18,1312,738, and packRect keeps the
            // negative edges.
            ImageObject.matrix.reset();
            ImageObject.matrix.setScale(1.05f, 1.05f, outW / 2f, outH / 2f);
            ImageObject.matrix.mapRect(dstRect, sourceRect);
            // Zoom out stores the view rect as the from rect and the enlarged one as the to rect;
            // zoom in below swaps them.
            setRectsF(sourceRect, dstRect, outW, outH);
        } else if (getAnimation() == AnimationType.MO_ANIMATION_TYPE_ZOOM_IN) {
            RectF sourceRect = new RectF(viewRect);
            RectF dstRect = new RectF();
            ImageObject.matrix.reset();
            ImageObject.matrix.setScale(1.05f, 1.05f, outW / 2f, outH / 2f);
            ImageObject.matrix.mapRect(dstRect, sourceRect);
            setRectsF(dstRect, sourceRect, outW, outH);
        }

    }

    /**
     * applyRects 设置裁剪区域，有动画且未给出结束区域时结束区域与起始区域相同
     *
     * @param baseRect    起始区域
     * @param overlayRect 结束区域
     */
    public void applyRects(Rect baseRect, Rect overlayRect) {
        // Slot 16 is the crop that getEffectiveRect and getAspectRatio read, so the mode test
        // below already sees the new value.
        native_setData(16, baseRect != null ? packRect(baseRect) : 0);
        if (getAnimation().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal() && baseRect != null && !baseRect.isEmpty() && (overlayRect == null || overlayRect.isEmpty())) {
            overlayRect = new Rect(baseRect);
        }
        native_setData(17, overlayRect != null ? packRect(overlayRect) : 0);
        if (getAspectRatio() < 1 || !getEffectiveRect().isEmpty()) {
            setMode(valueA);
        } else {
            setMode(valueB);
        }
    }

    /**
     * setRects 设置起始和结束区域，宽高都大于 0 时同时设置输出宽高
     *
     * @param fromRect 起始区域
     * @param toRect   结束区域
     */
    public final void setRects(Rect fromRect, Rect toRect, int outW, int outH) {
        native_setData(14, fromRect != null ? packRect(fromRect) : 0);
        native_setData(15, toRect != null ? packRect(toRect) : 0);
        if (outW > 0 && outH > 0) {
            setOutWidth(outW);
            setOutHeight(outH);
        }
    }

    @Override
    protected void readFields(Parcel parcel) {
        // Order must match writeToParcel: base fields, then the slot 0 bytes, then the mode. The
        // mode is assigned directly, since its mirrored copy in array 4 came back with the base
        // fields.
        super.readFields(parcel);
        native_setData(0, parcel.createByteArray());
        this.mode = parcel.readInt();
    }

    public final void setAnimation(AnimationType animtype) {
        native_setData(13, animtype.ordinal());
    }

    final void setInTransition(Transition transition) {
        native_setData(11, transition.getNativeId());
    }

    /**
     * setSecondaryPath sets the path at index 1
     *
     * @param path the path
     */
    public final void setSecondaryPath(String path) {
        setTimedPath(1, 0, path);
    }

    /**
     * Sets or clears flag 1
     *
     * @param enable true to set, false to clear
     */
    public final void setFlagEnabled(boolean enable) {
        if (enable) {
            this.addFlag(valueLong);
        } else {
            this.removeFlag(valueLong);
        }
    }

    /**
     * setImageBytes
     *
     * @param imageBytes 图片的bytes
     */
    public void setImageBytes(byte[] imageBytes) {
        // Null or empty arrays change nothing. Otherwise the path is cleared and the size set to
        // 1x1, so getAspectRatio gives 1 unless a crop is set. The bytes go to slot 0, which
        // writeToParcel saves.
        if (imageBytes != null && imageBytes.length > 0) {
            setPath((String) null);
            setWidth(1);
            setHeight(1);
            native_setData(0, imageBytes);
        }
    }

    /**
     * 设置时长
     *
     * @param durationMs 时长
     */
    @Override
    public final void setDuration(int durationMs) {
        super.setDuration(durationMs);
    }

    /**
     * 设置编辑图片的模式
     *
     * @param mode 模式
     */
    public final void setMode(int mode) {
        this.mode = mode;
        setArrayValue(valueA, mode);
    }

    final void setOutTransition(Transition transition) {
        native_setData(12, transition.getNativeId());
    }

    /**
     * 设置图片旋转角度
     *
     * @param rotation 旋转角度
     */
    public void setRotation(int rotation) {
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; both make getWidth and
        // getHeight swap sides. The mode is recomputed because the swap changes the aspect ratio.
        native_setData(20, rotation % 360);
        if (getAspectRatio() < 1 || !getEffectiveRect().isEmpty()) {
            setMode(valueA);
        } else {
            setMode(valueB);
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public MediaObject copy() {
        return new ImageObject(this);
    }

    public final void setFrameDuration(int i) {
        native_setData(4, hasFlag(valueLong) ? 0 : i);
    }

    /**
     * 获取编辑图片的模式
     *
     * @return 模式
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * @param alpha 透明度
     */
    public final void setOpacity(int alpha) {
        native_setData(21, alpha);
    }

    public final int getRotation() {
        return native_getInteger(20);
    }

    /**
     * getAnimation 获取动画
     * @return 动画类型
     */
    public final AnimationType getAnimation() {
        return AnimationType.fromOrdinal(native_getInteger(13));
    }

    public final int getOpacity() {
        return native_getInteger(21);
    }

    public final Rect getFromRect() {
        return unpackRect(native_getLong(14));
    }

    public final Rect getToRect() {
        return unpackRect(native_getLong(15));
    }

    public final Rect getBaseRect() {
        return unpackRect(native_getLong(16));
    }

    public final Rect getOverlayRect() {
        return unpackRect(native_getLong(17));
    }

    public final int getInTransitionId() {
        return native_getInteger(11);
    }

    final int getOutTransitionId() {
        return native_getInteger(12);
    }

    /**
     * The source size in px, as the constructor's outW and outH set it.
     */
    public final void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    final public int getWidth() {
        // A rotation of 90 or 270, or -90 or -270, swaps the stored sides: 1920x1080 rotated 90
        // reports width 1080.
        if (native_getInteger(20) % 180 == 0) {
            return super.getWidth();
        } else {
            return super.getHeight();
        }
    }

    @Override
    final public int getHeight() {
        if (native_getInteger(20) % 180 == 0) {
            return super.getHeight();
        } else {
            return super.getWidth();
        }
    }

    public final float getAspectRatio() {
        // The crop rect wins over the image size; without one the rotation-aware sides are used,
        // so 1920x1080 rotated 90 gives 0.5625.
        Rect r = getEffectiveRect();
        if (r.isEmpty()) {
            return getWidth() / (float) getHeight();
        }
        return r.width() / (float) r.height();
    }

    /**
     * getEffectiveRect
     *
     * @return 返回裁剪区域
     */
    protected Rect getEffectiveRect() {
        return getBaseRect();
    }

    /**
     * Called from the four-argument constructor, so an override changes every new image's default
     * animation.
     */
    public void applyDefaultAnimation() {
        setAnimation(AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT);
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByteArray(native_getByteArray(0));
        parcel.writeInt(this.mode);
    }

}
