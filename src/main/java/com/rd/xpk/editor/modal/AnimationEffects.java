/*
 * Describes an effect on the timeline whose settings are stored through native_setData keys. The
 * AnimationType constructor packs an interpolator and the type into one value and records optional
 * start rectangles; the int-based constructors store one or more filter types instead. Start and
 * end rectangles are kept as fractions of the view, copied when set. prepare turns them into pixel
 * rectangles for the current view size, resolves the image from its id, and sends everything to
 * native storage. writeToParcel and readFields must keep the same field order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

public class AnimationEffects extends MediaObject
{
    protected AnimationEffects()
    {
        version = 1;
    }
    private boolean changed;
    private int imageId;
    private RectF startRectFrom;
    private RectF startRectTo;
    private RectF endRectFrom;
    private RectF endRectTo;
    protected ImageObject image;
    /**
     * Every constructor sets this to 1.
     */
    protected final long version;

    public AnimationEffects(int filterType, int duration)
    {
        this(new int[] { filterType }, duration);
    }

    public AnimationEffects(AnimationType filterType, int duration, int transitionDuration)
    {
        this(filterType, duration, transitionDuration, null, null);
    }

    public AnimationEffects(AnimationType filterType, int duration, int transitionDuration, RectF pstartRectFrom,
            RectF pstartRectTo)
    {
        version = 1;
        Interpolator interpolator = Interpolator.LINER;
        // interpolator in the high 16 bits, filter type in the low 16 bits
        int v = interpolator.ordinal() << 16 & 0xffff0000 | filterType.ordinal();
        // Shift binds tighter than & and |, so an interpolator ordinal of 1 and a type ordinal of
        // 3 pack to 0x00010003.
        native_setData(13, (long) v);
        setStartRects(pstartRectFrom, pstartRectTo);

        setTimelineRange(duration, transitionDuration);
        addFlag(1L);
    }

    /**
     * The first type goes to key 4, and each further type is appended to key 5 at index -1; a null
     * or empty list throws. Width and height start at 0.
     */
    private AnimationEffects(int[] filterTypes, int duration)
    {
        version = 1;
        if (filterTypes == null || filterTypes.length == 0)
            throw new IllegalArgumentException("Invalid filter type list");
        native_setData(4, filterTypes[0]);
        if (filterTypes.length > 1)
        {
            for (int i = 1; i < filterTypes.length; i++)
            {
                native_setArrayData(5, -1, filterTypes[i]);
            }
        }
        setTimelineRange(duration, 0);
        setWidth(0);
        setHeight(0);
    }

    /**
     * The rectangles are copied, so later changes to the caller's RectF have no effect; null
     * clears a rectangle. Values are fractions of the view size, scaled later in prepare.
     */
    public final AnimationEffects setStartRects(RectF startRectFrom, RectF startRectTo)
    {
        this.startRectFrom = startRectFrom == null ? null : new RectF(startRectFrom);
        this.startRectTo = startRectTo == null ? null : new RectF(startRectTo);
        return this;
    }

    public final AnimationEffects setEndRects(RectF endRectFrom, RectF endRectTo)
    {
        this.endRectFrom = endRectFrom == null ? null : new RectF(endRectFrom);
        this.endRectTo = endRectTo == null ? null : new RectF(endRectTo);
        return this;
    }

    /**
     * Call with the current view size before the effect is used; every rectangle is recomputed
     * from its stored fractions on each call.
     */
    @Override
    public final void prepare(int viewWidth, int viewHeight, EnhanceVideoEditor mVideoEditor2)
    {
        synchronized (this)
        {
            synchronized (this)
            {

                if ((viewWidth != getWidth() && getWidth() != 0) || (viewHeight != getHeight() && getHeight() != 0))
                {
                    changed = false;
                }

                setWidth(viewWidth);
                setHeight(viewHeight);

                // The image is looked up by imageId only while none is cached, and the cached
                // object is reused after that.
                if (image == null && imageId != 0)
                {
                    image = (ImageObject) mVideoEditor2.getMediaObject(imageId);
                }
                // A missing image is sent as handle 0.
                native_setArrayData(2, 0, image == null ? 0 : image.m_lNativeHandle);
                Rect rect;
                if (startRectFrom != null)
                {
                    // Fractions are scaled to pixels and rounded: (0.25, 0, 0.75, 0.5) on 1280x720
                    // gives (320, 0, 960, 360). A rectangle with zero width or height, such as
                    // (0.5, 0.5, 0.5, 0.5), becomes the whole view.
                    rect = new Rect(Math.round(startRectFrom.left * viewWidth),
                            Math.round(startRectFrom.top * viewHeight), Math.round(startRectFrom.right * viewWidth),
                            Math.round(startRectFrom.bottom * viewHeight));
                    if (rect.isEmpty())
                    {
                        rect.set(0, 0, viewWidth, viewHeight);
                    }
                    native_setData(14, packRect(rect));
                }
                else
                {
                    // An unset rectangle is sent as 0; keys 15 to 17 below follow the same rule.
                    native_setData(14, 0);
                }
                if (startRectTo != null)
                {
                    rect = new Rect(Math.round(startRectTo.left * viewWidth), Math.round(startRectTo.top * viewHeight),
                            Math.round(startRectTo.right * viewWidth), Math.round(startRectTo.bottom * viewHeight));
                    if (rect.isEmpty())
                    {
                        rect.set(0, 0, viewWidth, viewHeight);
                    }
                    native_setData(15, packRect(rect));
                }
                else
                {
                    native_setData(15, 0);
                }
                if (endRectFrom != null)
                {
                    rect = new Rect(Math.round(endRectFrom.left * viewWidth), Math.round(endRectFrom.top * viewHeight),
                            Math.round(endRectFrom.right * viewWidth), Math.round(endRectFrom.bottom * viewHeight));
                    if (rect.isEmpty())
                    {
                        rect.set(0, 0, viewWidth, viewHeight);
                    }
                    native_setData(16, packRect(rect));
                }
                else
                {
                    native_setData(16, 0);
                }
                if (endRectTo != null)
                {
                    rect = new Rect(Math.round(endRectTo.left * viewWidth), Math.round(endRectTo.top * viewHeight),
                            Math.round(endRectTo.right * viewWidth), Math.round(endRectTo.bottom * viewHeight));
                    if (rect.isEmpty())
                    {
                        rect.set(0, 0, viewWidth, viewHeight);
                    }
                    native_setData(17, packRect(rect));
                }
                else
                {
                    native_setData(17, 0);
                }

                if (!changed)
                {
                    changed = true;
                }
            }
        }
    }

    @Override
    protected final int initNativeId()
    {
        // Uses the object's hash code as its native id.
        setNativeId(hashCode());
        return 7;
    }

    @Override
    public final void reset()
    {
        super.reset();
    }

    @Override
    public final int getDuration()
    {
        // The length on the timeline, end minus start, not a stored duration.
        return getTimelineEnd() - getTimelineStart();
    }

    public final void setFilterType(int filterType)
    {
        native_setData(4, filterType);
    }

    @Override
    public final MediaObject copy()
    {
        // Copying is unsupported, so clone below throws as well.
        throw new RuntimeException("Not support!");
    }

    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        // After the base fields, the order is: changed, imageId, then for each of startRectFrom,
        // startRectTo, endRectFrom and endRectTo a presence byte, followed by the rectangle when
        // present.
        super.writeToParcel(p, flags);
        p.writeByte((byte) (changed ? 1 : 0));
        p.writeInt(imageId);
        p.writeByte(startRectFrom != null ? (byte) 1 : 0);
        if (startRectFrom != null)
        {
            p.writeParcelable(startRectFrom, flags);
        }
        p.writeByte(startRectTo != null ? (byte) 1 : 0);
        if (startRectTo != null)
        {
            p.writeParcelable(startRectTo, flags);
        }
        p.writeByte(endRectFrom != null ? (byte) 1 : 0);
        if (endRectFrom != null)
        {
            p.writeParcelable(endRectFrom, flags);
        }
        p.writeByte(endRectTo == null ? (byte) 0 : (byte) 1);
        if (endRectTo != null)
        {
            p.writeParcelable(endRectTo, flags);
        }
    }

    @Override
    protected final void readFields(Parcel p)
    {
        super.readFields(p);
        changed = p.readByte() == 1;
        imageId = p.readInt();
        // A rectangle whose presence byte is 0 keeps its current value.
        if (p.readByte() == 1)
        {
            startRectFrom = p.readParcelable(getClass().getClassLoader());
        }
        if (p.readByte() == 1)
        {

            startRectTo = p.readParcelable(getClass().getClassLoader());
        }
        if (p.readByte() == 1)
        {

            endRectFrom = p.readParcelable(getClass().getClassLoader());
        }
        if (p.readByte() == 1)
        {
            endRectTo = p.readParcelable(getClass().getClassLoader());
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public final boolean setClipRange(int beginTime, int endTime)
    {
        return super.setClipRange(beginTime, endTime);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
