/*
 * Mutable record of a chosen song: copyFrom overwrites one instance with another's values, equals
 * and hashCode treat two picks as the same when path, range and duration match, and the Parcel
 * methods carry all five fields in the order path, name, start, end, duration.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song picked for the edit: its file, name, the chosen range and its full duration, in ms.
 * Screens hand it back under the result key "musicinfo.....".
 */
public final class AudioMusicInfo implements Parcelable {
    /**
     * Not final, because copyFrom overwrites them in place.
     */
    private String path;
    private String name;
    private int start;
    private int end;
    private int duration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        this.path = path;
        this.name = name;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    /**
     * Java evaluates arguments left to right, so the reads run in the same order writeToParcel
     * writes.
     */
    private AudioMusicInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Overwrites all five fields, name included; a null other throws NullPointerException.
     */
    public void copyFrom(AudioMusicInfo other) {
        path = other.path;
        name = other.name;
        start = other.start;
        end = other.end;
        duration = other.duration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioMusicInfo)) {
            return false;
        }
        AudioMusicInfo other = (AudioMusicInfo) o;
        // name is left out, so the same file and range under two names compare equal; the
        // instanceof test above also makes equals(null) false.
        return start == other.start && end == other.end && duration == other.duration
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        // Uses a subset of what equals compares, so equal objects share a hash; with a null path,
        // start 1000 and end 5000 it gives 0 + 7000 + 5000 = 12000.
        return (path == null ? 0 : path.hashCode()) * 31 + start * 7 + end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(duration);
    }

    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
