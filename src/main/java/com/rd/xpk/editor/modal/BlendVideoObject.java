/*
 * A video media object with a path, duration, size and an integer mask type stored as parameter 0.
 * Mask types 4 and 5 also register the same path as timed path 1 starting at time 0. It adds
 * checks on the timeline and clip ranges, and copies and parcels the same way as the other media
 * objects.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class BlendVideoObject extends MediaObject
{
    public static final Parcelable.Creator<BlendVideoObject> CREATOR = new Parcelable.Creator<BlendVideoObject>()
    {
        @Override
        public BlendVideoObject createFromParcel(Parcel source)
        {
            BlendVideoObject blendVideo = new BlendVideoObject();
            blendVideo.readFields(source);
            return blendVideo;
        }

        @Override
        public BlendVideoObject[] newArray(int size)
        {
            return new BlendVideoObject[size];
        }
    };

    private BlendVideoObject()
    {
        super();
    }

    private BlendVideoObject(BlendVideoObject source)
    {
        super(source);
    }

    /**
     * Uses mask type 2 by default.
     */
    public BlendVideoObject(String pathName, int duration, int width, int height)
    {
        this(pathName, duration, width, height, 2);
    }

    /**
     * The byte argument is not read; this overload always uses mask type 4.
     */
    public BlendVideoObject(String pathName, int duration, int width, int height, byte b)
    {
        this(pathName, duration, width, height, 4);
    }

    public BlendVideoObject(String pathName, int duration, int width, int height, int maskType)
    {
        super.setDuration(duration);
        setWidth(width);
        setHeight(height);
        setParam(0, (long) maskType);
        setPath(pathName);
        if (maskType == 4 || maskType == 5)
        {
            setTimedPath(1, 0L, pathName);
        }
    }

    @Override
    public final void setDuration(int duration)
    {
        super.setDuration(duration);
    }

    @Override
    public final boolean setTimelineRange(int startTimeInMs, int endTimeInMs)
    {
        // Rejects only a reversed range where both ends are positive: (5000, 3000) throws, while
        // (0, 3000) and (5000, 0) are passed on.
        if (endTimeInMs > 0 && startTimeInMs > 0 && endTimeInMs - startTimeInMs < 0)
        {
            throw new IllegalArgumentException("Timeline range invalid!");
        }

        return super.setTimelineRange(startTimeInMs, endTimeInMs);
    }

    @Override
    public final boolean setClipRange(int beginTimeInMs, int endTimeInMs)
    {
        // Clip ranges are refused while parameter 0 holds 65536.
        if ((int) getParam(0) == 65536)
        {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setClipRange(beginTimeInMs, endTimeInMs);
    }

    @Override
    protected final int initNativeId()
    {
        // Uses the object's hash code as its native id.
        setNativeId(hashCode());
        return 6;
    }

    @Override
    public final MediaObject copy()
    {
        return new BlendVideoObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    @Override
    protected final void readFields(Parcel in)
    {
        super.readFields(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
