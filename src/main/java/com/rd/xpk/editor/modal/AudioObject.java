/*
 * Wraps an audio file path and its duration as a media object, plus an integer factor held in
 * native storage under key 18. Parcels are read back by building an empty object and calling
 * readFields; copy and clone use the copy constructor.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioObject extends MediaObject
{
    /**
     * Builds through the private empty constructor, then lets the base class restore the fields
     * from the parcel.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>()
    {
        @Override
        public final AudioObject createFromParcel(Parcel in)
        {
            final AudioObject audio = new AudioObject();
            audio.readFields(in);
            return audio;
        }

        @Override
        public final AudioObject[] newArray(int size)
        {
            return new AudioObject[size];
        }
    };

    private AudioObject()
    {
        super();
    }

    public AudioObject(AudioObject source)
    {
        super(source);
    }

    public AudioObject(String pathName, int duration)
    {
        super();
        setDuration(duration);
        setPath(pathName);
    }

    @Override
    protected final int initNativeId()
    {
        // Uses the object's hash code as its native id.
        setNativeId(hashCode());
        return 3;
    }

    @Override
    public final boolean setTimelineRange(int startTimeInMs, int endTimeInMs)
    {
        return super.setTimelineRange(startTimeInMs, endTimeInMs);
    }

    /**
     * Stored in and read back from native storage; toString appends the same value.
     */
    public final void setFactor(int factor)
    {
        native_setData(18, factor);
    }

    public final int getFactor()
    {
        return native_getInteger(18);
    }

    @Override
    public final MediaObject copy()
    {
        return new AudioObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    @Override
    public String toString()
    {
        return String.format("%s,factor(%d)", super.toString(), native_getInteger(18));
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
