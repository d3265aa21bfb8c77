/*
 * Base for media clips whose state lives in a native object: scalar values sit in numbered slots
 * reached through native_setData and native_get*, and indexed arrays through native_setArrayData.
 * The static block loads the libraries and calls native_init before any instance exists. Each
 * constructor passes null or a source object to native_setup, then writes the subclass's
 * initNativeId result to slot 0. writeToParcel and readFields move sortWeight, slots 0 to 22, the
 * timed paths, the flags array and an optional attachment in one fixed order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.NativeLoader;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class MediaObject implements Parcelable {

    private static native final void native_init();

    private final native void native_setup(MediaObject mediaObjec);

    private final native void native_finalize();

    static {
        // The libraries must load before native_init or any other native call.
        NativeLoader.loadLibraries();
        native_init();
    }

    protected MediaObject() {
        type = 0;
        native_setup(null);
        // initNativeId runs here, before the subclass's field initializers, so implementations
        // must not rely on their own fields.
        native_setData(0, initNativeId());
    }

    protected static Matrix matrix = new Matrix();
    /**
     * Floors toward negative infinity at two decimals from the float's exact binary value:
     * 1.7777778 gives 1.77, 0.5625 gives 0.56 and -0.125 gives -0.13. NaN is returned unchanged
     * because BigDecimal cannot hold it.
     */
    protected static float round(float f) {
        int ROUND = 2;
        if (!Float.isNaN(f)) {
            BigDecimal bigDecimal = new BigDecimal(f);
            bigDecimal = bigDecimal.setScale(ROUND, BigDecimal.ROUND_FLOOR);
            return bigDecimal .floatValue();
        } else {
            return f;
        }
    }

    /**
     * Cover fit: the rect keeps the given ratio and fills the frame, overflowing on one axis. With
     * ratio 0.56 on 1280x720 the view is wider, so the width stays 1280, the height is
     * round(1280/0.56)=2286 and the top is (720-2286)/2=-783.
     */
    public static void fitRect(float ratio, int width, int height, Rect rect) {
        float viewAR = width / (float) height;
        int margin;
        if (viewAR > ratio) {
            margin = width;
        } else {
            margin = Math.round(height * ratio);
        }
        int top;
        if (viewAR < ratio) {
            top = height;
        } else {
            top = Math.round(width / ratio);
        }
        int cx = (width - margin) / 2;
        rect.left = cx;
        rect.right = cx + margin;
        rect.top = (height - top) / 2;
        rect.bottom = rect.top + top;
    }

    /**
     * Contain fit: the comparisons are reversed, so the rect lies inside the frame. With ratio
     * 0.56 on 1280x720 the width is round(720*0.56)=403 and the height 720, giving 438,0,841,720.
     */
    public static void fitRect(int width, int height, float ratio, Rect rect) {

        float viewAR = width / (float) height;
        int margin;
        if (ratio > viewAR) {
            margin = width;
        } else {
            margin = Math.round(height * ratio);
        }
        int top;
        if (ratio < viewAR) {
            top = height;
        } else {
            top = Math.round(width / ratio);
        }
        int cx = (width - margin) / 2;
        rect.left = cx;
        rect.right = cx + margin;
        rect.top = (height - top) / 2;
        rect.bottom = rect.top + top;
    }

    public static void fitRect(int width, int height, int ratedX, int ratedY, Rect rect) {
        fitRect(width, height, ratedX / (float) ratedY, rect);
    }

    /**
     * @param rect Packs the rect into a long, 16 bits per edge; negative values are offset by 65535
     * @return the packed value, 0 for null
     */
    protected static long packRect(Rect rect) {
        // Edges go from low to high bits as left, top, right, bottom. A negative edge gets 65535
        // added, so -32 becomes 65503. unpackRect subtracts 65535 from any field above 32767, so
        // edges round-trip only within -32767 to 32767. A null rect packs to 0, the same as an
        // empty one.
        if (rect == null) {
            return 0;
        }
        long r = 0;

        long v = rect.left;
        if (v < 0) {
            v += 0xffff;
        }
        r |= v << 0;

        v = rect.top;
        if (v < 0) {
            v += 0xffff;
        }
        r |= v << 16;

        v = rect.right;
        if (v < 0) {
            v += 0xffff;
        }
        r |= v << 32;

        v = rect.bottom;
        if (v < 0) {
            v += 0xffff;
        }
        r |= v << 48;

        return r;
    }

    protected static long packRect(RectF rect) {
        return packRect(new Rect(Math.round(rect.left),
                Math.round(rect.top),
                Math.round(rect.right),
                Math.round(rect.bottom)));
    }

    /**
     * Strings are kept under key 100 plus the timed-path index. Missing bytes give null, and bytes
     * decode with the platform default charset, matching getBytes in setTimedPath.
     */
    private String getString(int i) {
        byte[] bytes = native_getByteArray(100 + i);
        String str = null;
        if (bytes != null) {
            str = new String(bytes);
        }
        return str;
    }

    protected static Rect unpackRect(long l) {
        Rect rect = new Rect();
        rect.left = (int) (l & 0x0000ffff);
        if (rect.left > 0xffff / 2) {
            rect.left -= 0xffff;
        }
        rect.top = (int) (l >> 16 & 0x0000ffff);
        if (rect.top > 0xffff / 2) {
            rect.top -= 0xffff;
        }

        rect.right = (int) (l >> 32 & 0x0000ffff);
        if (rect.right > 0xffff / 2) {
            rect.right -= 0xffff;
        }

        rect.bottom = (int) (l >> 48 & 0x0000ffff);
        if (rect.bottom > 0xffff / 2) {
            rect.bottom -= 0xffff;
        }

        return rect;
    }

    protected abstract int initNativeId();

    private int sortWeight = Integer.MIN_VALUE;
    protected final int type;

    public MediaObject(MediaObject mediaObjec) {
        type = 0;
        // After native_setup, slot 1 is set to this object's own hash, the id MediaObjectGroup
        // uses to spot repeats.
        native_setup(mediaObjec);
        native_setData(1, hashCode());
        native_setData(0, initNativeId());
    }

    public void release() {
        // A zero handle means there is nothing to finalize; finalize applies the same test.
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    final public int getNativeId() {
        return native_getInteger(1);
    }

    /**
     * getFlags
     *
     * @return the flags
     */
    protected final long getFlags() {
        // Array 4 holds the flags word at index 0; ImageObject also keeps its mode at index 1 and
        // zeroes indexes 2 and 3 in the same array.
        return native_getArrayData(4, 0);
    }

    protected final void setArrayValue(int nArrayIndex, long newValue) {
        native_setArrayData(4, nArrayIndex, newValue);
    }

    /**
     * getPath
     *
     * @return media path
     */
    public final String getPath() {
        return this.getString(0);
    }

    /**
     * getDuration
     *
     * @return duration after clipping
     */

    public int getDuration() {
        return this.computeDuration(false);
    }

    /**
     * setOffsets, values outside 0-65534 are ignored
     *
     * @param audinsert first offset
     * @param voinsert  second offset
     */
    public void setOffsets(int audinsert, int voinsert) {
        if (audinsert >= 0 && audinsert < 0xffff) {
            // Keeps the upper 16 bits of the slot and replaces the lower 16: slot 9 at 0x00030005
            // with an offset of 100 becomes 0x00030064.
            this.native_setData(9, this.native_getInteger(9) >> 16 << 16 | audinsert);
        }
        if (voinsert >= 0 && voinsert < 0xffff) {
            this.native_setData(10, this.native_getInteger(10) >> 16 << 16 | voinsert);
        }
    }

    /**
     * getClipStart
     *
     * @return Start position of the clip.
     */
    public final int getClipStart() {
        return this.native_getInteger(5);
    }

    /**
     * getClipEnd
     *
     * @return clip end (mills), the source duration if not set
     */
    public final int getClipEnd() {
        // A stored end of 0 means unset and falls back to the full source duration.
        int i = this.native_getInteger(6);
        if (i == 0) {
            i = this.getSourceDuration();
        }
        return i;
    }

    /**
     * getTimelineStart
     *
     * @return timeline start position
     */

    public final int getTimelineStart() {
        return this.native_getInteger(7);
    }

    /**
     * getTimelineEnd
     *
     * @return Timing end position.
     */
    public final int getTimelineEnd() {
        return this.native_getInteger(8);
    }

    /**
     * getSourceDuration
     *
     * @return content length mills
     */
    public int getSourceDuration() {
        return native_getInteger(3);
    }

    /**
     * setDuration
     */
    protected void setDuration(int r) {
        native_setData(3, r);
    }

    /**
     * @return VideoWidth(px)
     */
    protected int getWidth() {
        // Slot 2 packs width into the high 32 bits and height into the low 32; the int cast keeps
        // only the low half for the height.
        return (int) (this.native_getLong(2) >> 32);
    }

    /**
     * @return VideoHeight(px)
     */
    protected int getHeight() {
        return (int) (this.native_getLong(2) & 0xffffffff);
    }

    protected final void setWidth(int w) {
        if (w >= 0) {
            this.native_setData(2, ((long) w << 32) | (this.native_getLong(2) & 0xffffffffL));
        }
    }

    protected final void setHeight(int h) {
        if (h >= 0) {
            // Negative sizes are ignored; keeping h non-negative also stops the int from
            // sign-extending over the width bits when it is ORed into the long.
            this.native_setData(2, ((this.native_getLong(2) >> 32) << 32) | h);
        }
    }

    /**
     * public output img width
     */
    protected final void setOutWidth(int width) {
        if (width >= 0) {
            long out = this.native_getLong(22);
            this.native_setData(22, ((long) width << 32) | (out & 0xffffffffL));
        }
    }

    /**
     * public output img height
     */
    protected final void setOutHeight(int height) {
        if (height >= 0) {
            this.native_setData(22, ((this.native_getLong(22) >> 32) << 32) | height);
        }
    }

    protected final native int native_setData(int key, byte[] bytes);

    protected final native void native_setData(int key, int value);

    protected final native void native_setData(int key, long value);

    protected final native byte[] native_getByteArray(int key);

    protected final native int native_getInteger(int key);

    protected final native long native_getLong(int key);

    protected final native void native_setArrayData(int nDatumType, int addr, long data);

    protected final native long native_getArrayData(int nDatumType, int addr);

    protected final native int native_getArrayDataSize(int nDatumType);

    protected final native int native_removeArrayData(int addr);

    /**
     * Kept only in Java. writeToParcel saves it when it is Serializable or Parcelable; any other
     * attachment is not carried over.
     */
    private Object attachment;

    public final Object getAttachment() {
        return attachment;
    }

    public final void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    /**
     * Sets the path to the source
     *
     * @param mediaPath The path
     */
    public void setPath(String mediaPath) {
        this.setTimedPath(0, 0, mediaPath);
    }

    /**
     * Sets the timeline range
     *
     * @param startMs start(mills)
     * @param endMs   end(mills)
     * @return success true
     */
    public boolean setTimelineRange(int startMs, int endMs) {
        // No validation: the range is stored as given and true is always returned.
        native_setData(7, startMs);
        native_setData(8, endMs);
        return true;
    }

    public void prepare(int outW, int outH, EnhanceVideoEditor enhanceVideoEditor) {
    }

    public void reset() {
    }

    /**
     * Engine parameters of an object (mask type, subtitle slots), kept apart from the flags.
     */
    protected final void setParam(int index, long value) {
        native_setArrayData(6, index, value);
    }

    protected final long getParam(int index) {
        return native_getArrayData(6, index);
    }

    protected final boolean setTimedPath(int index, long atMs, String filepath) {
        // Array 3 holds times in microseconds, so 2 ms is stored as 2000. When the index is
        // negative or not below the current size, the string goes under key 100 plus the last
        // index after the time is written, not the requested one.
        boolean flag2 = (index < 0 || index >= native_getArrayDataSize(3));
        native_setArrayData(3, index, atMs * 1000L);
        return native_setData((flag2 ? native_getArrayDataSize(3) - 1 : index) + 100, filepath == null ? null : filepath.getBytes()) >= 0;
    }

    public boolean setClipRange(int startMs, int endMs) {
        // Accepts start below end, or both 0; an end of 0 brings back the full source range
        // through getClipEnd. Both ends are capped at the source duration, so with 3000 ms of
        // source, 1000..5000 becomes 1000..3000.
        boolean f1 = startMs < endMs;
        boolean f2 = startMs == endMs && startMs == 0;
        boolean f = f1 || f2;
        if (f) {
            native_setData(5, Math.min(startMs, getSourceDuration()));
            native_setData(6, Math.min(endMs, getSourceDuration()));
        }
        return f;
    }

    protected final void setNativeId(int cloneHash) {
        native_setData(1, cloneHash);
    }

    protected final boolean hasFlag(long flag) {
        // A negative flags word is treated as 0, so no flag counts as set and addFlag starts from
        // an empty word.
        return (Math.max(0, getFlags()) & flag) == flag;
    }

    protected final void addFlag(long flag) {
        setArrayValue(0, Math.max(0, getFlags()) | flag);
    }

    protected final void removeFlag(long flag) {
        setArrayValue(0, Math.max(0, getFlags()) & (0xFFFFFFFFFFFFFFFFL ^ flag));
    }

    protected int computeDuration(boolean newMedia) {
        // Clip end minus clip start, never below 0: a 4000 ms source with start 1000 and no end
        // gives 3000.
        return Math.max(getClipEnd() - native_getInteger(5), 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    abstract public MediaObject copy();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    /**
     * Store the required fields in parcel for later recovery
     *
     * @param parcel target parcel
     */
    @Override
    public void writeToParcel(Parcel parcel, int n) {
        // This order is what readFields reads: sortWeight, the 23 slots 0 to 22, and the
        // timed-path count followed by each time in ms with its string. Then come the flags count
        // and values, and last an attachment tag of 1 for Serializable, 2 for Parcelable or 0 for
        // none.
        parcel.writeInt(sortWeight);
        for (int i = 0; i <= 22; i++) {
            parcel.writeLong(native_getLong(i));
        }

        int i = native_getArrayDataSize(3);
        int nLen = i;
        parcel.writeInt(nLen);
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                long l3 = native_getArrayData(3, j);
                long l2 = l3;
                // Negative times are saved as 0, and the microsecond value is divided back to ms.
                if (l3 < 0L)
                    l2 = 0L;

                parcel.writeLong(l2 / 1000L);
                parcel.writeString(getString(j));
            }
        }

        i = native_getArrayDataSize(4);
        nLen = i;
        parcel.writeInt(nLen);
        for (int j = 0; j < i; j++) {
            parcel.writeLong(native_getArrayData(4, j));
        }


        // Serializable is tested first, so an attachment that is both is written as Serializable.
        if (attachment instanceof Serializable) {
            parcel.writeByte((byte) 1);
            parcel.writeSerializable((Serializable) attachment);
        } else if (attachment instanceof Parcelable) {
            parcel.writeByte((byte) 2);
            parcel.writeParcelable((Parcelable) attachment, n);
        } else
            parcel.writeByte((byte) 0);

    }

    protected void readFields(Parcel parcel) {
        sortWeight = parcel.readInt();
        for (int i = 0; i <= 22; i++) {
            // Slot 1 is restored too, so the rebuilt object keeps the native id it was saved with,
            // which MediaObjectGroup uses to drop repeats.
            native_setData(i, parcel.readLong());
        }

        int i = parcel.readInt();
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                long l2 = parcel.readLong();
                String str = parcel.readString();
                setTimedPath(j, l2, str);
            }


        }
        int nLen = parcel.readInt();
        // The parcelled flags replace the defaults the constructor wrote.
        native_removeArrayData(4);
        if (nLen > 0) {
            for (int j = 0; j < nLen; j++) {
                native_setArrayData(4, -1, parcel.readLong());
            }
        }

        byte val = parcel.readByte();
        if (val == 1) {
            attachment = parcel.readSerializable();
        } else if (val == 2) {
            attachment = parcel.readParcelable(getClass().getClassLoader());
        }

    }

    @Override
    public String toString() {
        return String.format("Media path:%s,sort weight:%d," + "clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s", getString(0), sortWeight, native_getInteger(5), getClipEnd(), native_getInteger(7), native_getInteger(8), getDuration(), getSourceDuration(), super.toString());
    }

    protected long m_lNativeHandle;

    public final int getSortWeight() {
        return this.sortWeight;
    }

    public final void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public final void resetSortWeight() {
        this.sortWeight = Integer.MIN_VALUE;
    }

    public final boolean isSortWeightUnset() {
        return this.sortWeight == Integer.MIN_VALUE;
    }

    public enum Interpolator {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE
    }

    /**
     * The ordinal is stored natively and travels through parcels, so reordering or inserting
     * constants changes what saved values mean.
     */
    public enum AnimationType {

        MO_ANIMATION_TYPE_STATIC,
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM_IN,
        MO_ANIMATION_TYPE_ZOOM_OUT,
        MO_ANIMATION_TYPE_FADE_IN,
        MO_ANIMATION_TYPE_FADE_OUT,
        MO_ANIMATION_TYPE_EXPAND,
        MO_ANIMATION_TYPE_SCROLL,
        MO_ANIMATION_TYPE_SHAKE,
        MO_ANIMATION_TYPE_STRETCH;

        public static AnimationType fromOrdinal(int nAnimationType) {
            return values()[nAnimationType];
        }


    }
}
